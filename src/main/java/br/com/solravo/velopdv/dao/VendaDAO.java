/*
 * Reads and writes point-of-sale sales and their related rows (items, kits, receipts, account
 * parcels, product serials) through static JDBC methods. Each method takes its own connection from
 * ConexaoManager.getConnexaoLocal and closes it, so calls share no transaction and a later failure
 * leaves earlier writes in place. iniciarVenda inserts the sale, then gravarVendaUnicoId stores
 * the "<vendaId>.<pdvId>" key that later methods filter on. Global supplies the current empresa,
 * user, cash opening, PDV and open sale, which several methods read and some change. Failures are
 * handled per method: return false, log and continue, or rethrow.
 */
package br.com.solravo.velopdv.dao;

import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.fiscal.ResultadoFiscalVenda;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.Endereco;
import br.com.solravo.velopdv.model.Estado;
import br.com.solravo.velopdv.model.Municipio;
import br.com.solravo.velopdv.model.Pais;
import br.com.solravo.velopdv.model.Pessoa;
import br.com.solravo.velopdv.model.Venda;
import br.com.solravo.velopdv.model.VendaProduto;
import br.com.solravo.velopdv.model.VendaProdutoKit;
import br.com.solravo.velopdv.model.dfe.VendaNFCe;
import br.com.solravo.velopdv.util.UUIDUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.StringJoiner;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds no instance state; every method is static and works either on the Venda passed in or on
 * the open sale in Global.venda, so there is nothing to construct.
 */
public class VendaDAO {
    
    /**
     * Most methods pass their PreparedStatement to info just before running it, so the log shows
     * whatever that statement's toString gives; the cancellation methods, listarDuplicidades and
     * carregaUltCupomTEF skip this call.
     */
    private static final Logger LOGGER = LogManager.getLogger(VendaDAO.class);
    
    //inicia a venda
    public static boolean iniciarVenda() {
        // Both stay at their defaults (0 and false) unless the insert returns a generated key and
        // gravarVendaUnicoId then succeeds, so success means the sale row exists and carries its
        // final unique id.
        int id = 0;
        boolean isOk = false;
        // Start and end date and time are both set to now at insert; finalizaVenda later moves the
        // end to the closing moment. The five placeholders are bound in order: empresa, user,
        // cash-opening id, a provisional vendaUnicoId and the UUID bytes.
        String strSql = "INSERT INTO venda("
                + "elevaEmpresaId, dataInicio, horaInicio, dataFim, horaFim, "
                + "elevaUsuarioId, finNfe, natOp, caixaAberturaUnicoId, isLocalOrigem, vendaUnicoId, vendaUUID"
                + ") "
                + "VALUES(?, curdate(), curtime(), curdate(), curtime(), ?, 1, 'Nota Fiscal de Venda', ?, 2, ?, ?);";        
            
        // Only SQLException is caught below, so a missing empresa, user, cash opening or open sale
        // in Global surfaces as a NullPointerException to the caller instead of a false return.
        try (Connection con = ConexaoManager.getConnexaoLocal()           
        ) {
            // RETURN_GENERATED_KEYS is what lets getGeneratedKeys hand back the new vendaId;
            // without it the unique id could not be built from the key.
            try (PreparedStatement ps = con.prepareStatement(strSql, PreparedStatement.RETURN_GENERATED_KEYS)) {
                //adiciona os parametros
                int i = 1;
                ps.setInt(i++, Global.elevaEmpresa.getEmpresaId());       
                ps.setInt(i++, Global.usuarioConectado.getUsuarioId());
                ps.setString(i++, Global.caixaAbertura.getCaixaAberturaUnicoId());
                //gero um ID para atribuir a esta venda
                ps.setInt(i++, new Random().nextInt(Integer.MAX_VALUE));
                
                // The placeholder before this one only holds a random number until
                // gravarVendaUnicoId overwrites vendaUnicoId. The UUID comes from gerarUUID on
                // Global.venda and is stored as bytes, which getByVendaId turns back into a UUID
                // with UUIDUtil.bytesToUUID.
                ps.setBytes(i++, UUIDUtil.UUIDToBytes(Global.venda.gerarUUID()));
                
                LOGGER.info(ps);
                //executa
                ps.execute();
                // Only the first generated key is read; if none is returned, id stays 0,
                // gravarVendaUnicoId is never called and the method returns false.
                try(ResultSet rs = ps.getGeneratedKeys()){
                    if (rs.next()) {
                        // Column 1 of the generated keys is the auto-increment vendaId, which
                        // becomes the part before the dot of the unique id.
                        id = rs.getInt(1);
                        //grava o ID completo com ID do PDV
                        isOk = gravarVendaUnicoId(id);
                    }
                }
                // Global.cupomAberto mirrors the outcome only on this path; when an SQLException
                // jumps to the catch, the flag keeps whatever value it had before.
                Global.cupomAberto = isOk;
                return isOk;                
            }
        }catch(SQLException e){
            e.printStackTrace();
            VeloLog.logErro("Erro ao iniciar a venda", e);
            // A failed insert or key read yields false after logging; a row that was already
            // inserted is not removed.
            return false;
        } 
    }
    
    /**
     * Rewrites vendaUnicoId as vendaId, a dot and Global's PDV id; vendaId 57 on PDV 3 gives
     * "57.3". The same string and the vendaId are put on Global.venda, so the open sale in memory
     * and the row agree.
     */
    private static boolean gravarVendaUnicoId(int vendaId) {
        int retUpdate = 0;        
        String strSql = " UPDATE venda SET vendaUnicoId = ? WHERE vendaId = ?;";
         
        // This second connection is opened while iniciarVenda still holds its own, so the freshly
        // inserted row has to be visible to this connection for the update to find it.
        try (Connection con = ConexaoManager.getConnexaoLocal(); 
                PreparedStatement ps = con.prepareStatement(strSql);                          
        ) {
            //adiciona os parametros
            ps.setString(1, vendaId + "." + Global.elevaPDV.getElevaPdvId());
            ps.setInt(2, vendaId);
            
            LOGGER.info(ps);
            //executa
            retUpdate = ps.executeUpdate();
            // Global.venda is updated even when executeUpdate matched no row; the return value
            // below is what tells the caller whether the row really changed.
            Global.venda.setVendaId(vendaId);
            Global.venda.setVendaUnicoId(vendaId + "." + Global.elevaPDV.getElevaPdvId());
            
        }catch(SQLException e){
            e.printStackTrace();
            VeloLog.logErro("Erro ao atualizar o unicoid da venda", e);
            return false;
        }       
        // True needs at least one updated row and a key that is neither empty nor "0"; an
        // SQLException returns false before Global.venda is touched.
        return retUpdate > 0 && !Global.venda.getVendaUnicoId().equalsIgnoreCase("") && !Global.venda.getVendaUnicoId().equalsIgnoreCase("0");
    }  
    
    /**
     * Finds each item of the sale whose product has a special-price entry with a positive
     * percentage for produtoTabelaPrecoId, keeps only the fields the update needs and hands the
     * list to alterarTabelaPrecoEspecial. A product with several matching entries yields one list
     * entry per entry, and each later update of the same vendaProdutoId overwrites the earlier
     * one.
     */
    public static void carregaProdutoTabelaEspecial(String vendaUnicoId, int produtoTabelaPrecoId, String tabelaPreco, boolean isCalculou){
        ArrayList<VendaProduto> lista = new ArrayList<>();
        
        String strSql = "SELECT "
                + "         ptbe.isTipoTabelaPreco, "
                + "         ptbe.produtoTabelaPrecoEspecialId, "
                + "         ptbe.percentualPreco, "
                + "         vp.vendaProdutoId, "
                + "         vp.numItem "
                + "	FROM "
                + "         vendaproduto vp "
                + "     INNER JOIN "
                + "         produtotabelaprecoespecial ptbe ON ptbe.produtoId = vp.produtoId "
                + "     WHERE "
                + "         ptbe.produtoTabelaPrecoId = ? "
                + "     AND "
                + "         ptbe.percentualPreco > 0 "
                + "     AND "
                + "         vp.vendaUnicoId = ? ";      
        
         // The connection stays open while alterarTabelaPrecoEspecial runs, because that call sits
         // inside this try; each of its updates opens yet another connection.
         try (Connection con = ConexaoManager.getConnexaoLocal(); 
                PreparedStatement ps = con.prepareStatement(strSql);
         ) {
            //adiciona os parametros
            ps.setInt(1, produtoTabelaPrecoId);
            ps.setString(2, vendaUnicoId);
            
            LOGGER.info(ps);
            //executa
            try(ResultSet rs = ps.executeQuery()){
                while (rs.next()) {
                    // Only the fields that alterarTabelaPrecoEspecial reads are filled; everything
                    // else stays as the VendaProduto constructor leaves it.
                    VendaProduto produto = new VendaProduto();
                    produto.setIsTipoTabelaPreco(rs.getInt("isTipoTabelaPreco"));
                    produto.setProdutoTabelaPrecoEspecialId(rs.getInt("produtoTabelaPrecoEspecialId"));
                    // The table id comes from the argument rather than the row, since the WHERE
                    // already fixes it to that value.
                    produto.setProdutoTabelaPrecoId(produtoTabelaPrecoId);
                    produto.setPercentualPreco(rs.getBigDecimal("percentualPreco"));
                    produto.setVendaProdutoId(rs.getInt("vendaProdutoId"));
                    produto.setNumItem(rs.getInt("numItem"));
                    
                    lista.add(produto);
                }
            }
            
            // An empty list makes this a no-op. A RuntimeException thrown by the update loop is
            // not caught by the SQLException handler below, so it reaches alterarTabelaPreco's
            // caller.
            alterarTabelaPrecoEspecial(lista, tabelaPreco, isCalculou);
            
        }catch(SQLException e){
            // Only failures of the select itself are logged and swallowed here; the caller gets no
            // signal.
            VeloLog.logErro("Erro ao carregar a tabela especial do produto: "+produtoTabelaPrecoId, e);
            e.printStackTrace();
        } 
    }
    
    
    /**
     * Applies the sale's price table to all its items in one UPDATE, zeroing item discount and
     * surcharge totals and recording table type, id and name, then lets
     * carregaProdutoTabelaEspecial override items whose products have special prices. For types 1
     * to 3 a null percentage throws NullPointerException before any SQL runs.
     */
    public static boolean alterarTabelaPreco(Venda pedidoVenda, boolean isCalculou) {
        
        String strSql = " UPDATE "
                + "             vendaproduto "
                + "         SET "
                + "             valorDescontoTotal = ?, "
                + "            valorAcrescimoTotal = ?, "
                + "             isTipoTabelaPreco = ?, "
                + "             produtoTabelaPrecoId = ?, "
                + "             tabelaPreco = ?, ";
        // When isCalculou is true the unit price is left as stored, but valorUnitarioOriginal,
        // valorTotal and the zeroed discount and surcharge are still rewritten from it.
        if(!isCalculou){
            
            // Type 0 uses the promotional price when it is positive, else precoVenda. Types 1 and
            // 2 add or subtract the percentage of precoVenda rounded to cents, so 10 on 20.00
            // gives 22.00 or 18.00; type 3 adds it to precoCusto. Any other type adds no clause
            // and the stored unit price stays.
            switch (pedidoVenda.getIsTipoPreco()) {
                case 0: //padrao
                    strSql += " valorUnitario = IF(precoPromocao > 0, precoPromocao, precoVenda), ";
                    break;                
                case 1: //acresimo
                    // Dividing by 100 always gives a terminating decimal, so this divide without a
                    // rounding mode cannot throw; the quotient is written literally into the SQL,
                    // a percentage of 10 appearing as 0.1.
                    strSql += " valorUnitario = precoVenda + ROUND((" + pedidoVenda.getPercentualPreco().divide(new BigDecimal(100)) + " * precoVenda),2) , ";                
                    break;
                case 2://decrecimo
                    strSql += " valorUnitario = precoVenda - ROUND((" + pedidoVenda.getPercentualPreco().divide(new BigDecimal(100)) + " * precoVenda),2) , ";
                    break;
                case 3://acrescimo custo
                    strSql += " valorUnitario = precoCusto + ROUND((" + pedidoVenda.getPercentualPreco().divide(new BigDecimal(100)) + " * precoCusto),2) , ";
                    break;
                case 4://lucro custo
                    // Type 4 treats the percentage as margin on the selling price: 25 on a cost of
                    // 15.00 gives ROUND(1500 / 75, 2) = 20.00, whose 5.00 profit is 25 percent of
                    // 20.00.
                    strSql += " valorUnitario = ROUND((precoCusto*100) / (100-" + pedidoVenda.getPercentualPreco() + "),2), ";                
                    break;
                default:
                    break;
            }
        }
        
        // MySQL evaluates single-table UPDATE assignments left to right, so valorUnitarioOriginal
        // and valorTotal see the valorUnitario just assigned above; putting them before the price
        // clause would copy the old price. A unit price of 22.00 and quantity 3 give valorTotal
        // 66.00.
        strSql += "                  percentualPreco = " + pedidoVenda.getPercentualPreco() + ","
                + "          valorUnitarioOriginal = valorUnitario,"
                + "          valorTotal = ROUND((valorUnitario * quantidade),2)"
                + "      WHERE "
                + "          vendaUnicoId = ? ";
        
        // Only type 0 limits the update to items that currently carry a table
        // (produtoTabelaPrecoId <> 0), so returning to standard prices leaves table-free items
        // alone; any other type rewrites every item row of the sale, cancelled ones included.
        if(pedidoVenda.getIsTipoPreco() == 0){
            strSql += "     AND "
                    + "         produtoTabelaPrecoId <> 0;";
        }
         
        // Six placeholders: the two zeroed totals, table type, table id, table name and the sale
        // key; percentualPreco was concatenated into the text instead of bound.
        try (Connection con = ConexaoManager.getConnexaoLocal(); 
                PreparedStatement ps = con.prepareStatement(strSql);                          
        ) {
            //adiciona os parametros
            int i = 1;
            // Discount and surcharge totals are reset to zero on every matched item, so discounts
            // given before the table change are dropped.
            ps.setBigDecimal(i++, BigDecimal.ZERO);
            ps.setBigDecimal(i++, BigDecimal.ZERO);
            ps.setInt(i++, pedidoVenda.getIsTipoTabelaPreco());
            ps.setInt(i++, pedidoVenda.getProdutoTabelaPrecoId());
            ps.setString(i++, pedidoVenda.getTabelaPreco());
            ps.setString(i++, pedidoVenda.getVendaUnicoId());
            LOGGER.info(ps);
            //executa
            ps.executeUpdate();
        }catch(SQLException e){
            // An SQL failure is logged and ignored; the special-price pass still runs and the
            // method still returns true.
            VeloLog.logErro("Erro ao alterar tabela de preco", e);
            e.printStackTrace();
        }  
        
        //Agora devo ver se há outras tabelas de preco especial   
        carregaProdutoTabelaEspecial(pedidoVenda.getVendaUnicoId(), pedidoVenda.getProdutoTabelaPrecoId(), pedidoVenda.getTabelaPreco(), isCalculou);
        
        // Every normal return is true; only a RuntimeException from the special-price update
        // escapes.
        return true;
    }
    
    /**
     * Runs one UPDATE per item, each on its own connection and keyed by vendaProdutoId. It mirrors
     * alterarTabelaPreco, but the unit price is not rounded (only valorTotal is), type 5 sets the
     * unit price directly from the stored value, and percentualPreco is bound as a parameter.
     */
    public static void alterarTabelaPrecoEspecial(ArrayList<VendaProduto> produtos, String tabelaPreco, boolean isCalculou){
        for (VendaProduto vp : produtos) {
        String strSql = " UPDATE "
                + "             vendaproduto "
                + "         SET "
                + "             valorDescontoTotal = ?, "
                + "            valorAcrescimoTotal = ?, "
                + "             isTipoTabelaPreco = ?, "
                + "             produtoTabelaPrecoId = ?, "
                + "             tabelaPreco = ?, "
                + "             produtoTabelaPrecoEspecialId = ?, ";
        // With isCalculou true no valorUnitario clause is added, so the current price is kept and
        // only the derived fields are rewritten from it.
        if(!isCalculou){
            
            switch (vp.getIsTipoTabelaPreco()) {
                case 0: //padrao
                    strSql += " valorUnitario = IF(precoPromocao > 0, precoPromocao, precoVenda), ";
                    break;
                case 1: //acrescimo
                    // No rounding here: 10 percent on 19.99 computes 21.989 for the unit price,
                    // before whatever rounding the column type itself applies.
                    strSql += " valorUnitario = (" + vp.getPercentualPreco().divide(new BigDecimal(100)) + " * precoVenda) + precoVenda, ";
                    break;
                case 2://decrecimo
                    strSql += " valorUnitario = precoVenda - (" + vp.getPercentualPreco().divide(new BigDecimal(100)) + " * precoVenda), ";
                    break;
                case 3://acrescimo custo
                    strSql += " valorUnitario = (" + vp.getPercentualPreco().divide(new BigDecimal(100)) + " * precoCusto) + precoCusto , ";
                    break;
                case 4://lucro custo
                    // Same margin formula as alterarTabelaPreco, without ROUND: 25 on a cost of
                    // 15.00 gives 20.
                    strSql += " valorUnitario = (precoCusto*100) / (100-" + vp.getPercentualPreco() + "), ";
                    break;
                case 5: //direto valor
                    // Type 5 uses the special entry's percentualPreco as the unit price itself, so
                    // a stored 12.50 becomes a unit price of 12.50.
                    strSql += " valorUnitario = " + vp.getPercentualPreco() + ", ";
                    break;
                default:
                    break;
            }
        }
        
        strSql += "                  percentualPreco = ?,"
                + "          valorUnitarioOriginal = valorUnitario,"
                + "          valorTotal = ROUND((valorUnitario * quantidade),2)"
                + "      WHERE "
                + "          vendaProdutoId = ? ";
        
        
        // For type 0 the row is only touched if it still has a table, and the bindings below then
        // clear its table fields.
        if(vp.getIsTipoTabelaPreco() == 0){
            strSql += "     AND "
                    + "         produtoTabelaPrecoId <> 0;";
        }
        
        
        try (Connection con = ConexaoManager.getConnexaoLocal(); 
                PreparedStatement ps = con.prepareStatement(strSql);                          
        ) {
            int i = 1;
            ps.setBigDecimal(i++, BigDecimal.ZERO);
            ps.setBigDecimal(i++, BigDecimal.ZERO);            
            ps.setInt(i++, vp.getIsTipoTabelaPreco());
            // Type 0 writes 0, "", 0 and 0 for table id, table name, special entry id and
            // percentage, so the item reverts to no table; other types copy them from the special
            // entry and the tabelaPreco argument.
            ps.setInt(i++, vp.getIsTipoTabelaPreco() == 0 ? 0 : vp.getProdutoTabelaPrecoId());
            ps.setString(i++, vp.getIsTipoTabelaPreco() == 0 ? "" : tabelaPreco);
            ps.setInt(i++, vp.getIsTipoTabelaPreco() == 0 ? 0 : vp.getProdutoTabelaPrecoEspecialId());
            ps.setBigDecimal(i++, vp.getIsTipoTabelaPreco() == 0 ? new BigDecimal(0) : vp.getPercentualPreco());
            // Eight placeholders in total; the item id is last and matches the WHERE clause.
            ps.setInt(i++, vp.getVendaProdutoId());
            LOGGER.info(ps);
            
            ps.executeUpdate();
        }catch(SQLException e){
            VeloLog.logErro("Erro ao alterar tabela de preco especial", e);
            // Unlike alterarTabelaPreco, a failure ends the loop by throwing; items updated before
            // it keep their new prices, since each ran on its own connection.
            throw new RuntimeException(e);
        }  
        
        }
    }
    
    /**
     * Writes seller id and name onto every item row of the sale, cancelled ones too, not onto the
     * venda row. SQL failures are wrapped in RuntimeException, so false is never returned;
     * pessoaVendedor must not be null.
     */
    public static boolean alterarVendedor(String vendaUnicoId, Pessoa pessoaVendedor) {
        
        String strSql = " UPDATE "
                + "             vendaproduto "
                + "         SET "
                + "             elevaUsuarioVendedorId = ?,"
                + "             vendedor = ?"
                + "      WHERE"
                + "          vendaUnicoId = ?;";
        
        try (Connection con = ConexaoManager.getConnexaoLocal(); 
                PreparedStatement ps = con.prepareStatement(strSql);                          
        ) {
            //adiciona os parametros
            int i = 1;
            ps.setInt(i++, pessoaVendedor.getPessoaId());            
            ps.setString(i++, pessoaVendedor.getNomeRazaoSocial());
            ps.setString(i++, vendaUnicoId);
            LOGGER.info(ps);
            //executa
            ps.executeUpdate();
            return true;
        }catch(SQLException e){
            VeloLog.logErro("Erro ao alterar vendedor", e);
            throw new RuntimeException(e);
        }  
    }
    
    /**
     * Recomputes totals from the sale's non-cancelled items and sets them on venda without
     * touching the venda row. An aggregate without GROUP BY yields one row even with no items:
     * numItens is then 0 and the IFNULL sums 0, while valorTotalProdutosSoma, lacking an outer
     * IFNULL, comes back null.
     */
    public static void getTotaisVenda(Venda venda){
        
        // valorProdutos rounds each item's original price times quantity to cents before summing,
        // e.g. 3 × 1.333 = 3.999 counts as 4.00, whereas valorTotalSoma sums the stored valorTotal
        // values.
        String strSql = "SELECT "                
                + "     COUNT(vendaProdutoId) as numItens, "
                + "     IFNULL(SUM(valorTotal),0) as valorTotalSoma, "
                + "     IFNULL(SUM(valorDescontoTotal),0)  as valorDescontoTotalSoma, "
                + "     IFNULL(SUM(valorAcrescimoTotal),0)  as valorAcrescimoTotalSoma, "
                + "     SUM(ROUND(IFNULL(valorUnitarioOriginal * quantidade,0),2)) as valorTotalProdutosSoma, "
                + "     IFNULL(SUM(vTotTrib),0)  as valorTotalTributosSoma, "
                + "     IFNULL(SUM(valorImpostoFederal),0)  as valorImpostoFederal, "
                + "     IFNULL(SUM(valorImpostoEstadual),0)  as valorImpostoEstadual, "
                + "     IFNULL(SUM(valorImpostoMunicipal),0)  as valorImpostoMunicipal, "
                + "     IFNULL(SUM(valorImpostoImportado),0)  as valorImpostoImportado "
                + " FROM "
                + "     vendaproduto "
                + " WHERE "
                + "     vendaUnicoId = ? "
                + " AND "
                + "     isCancelado = 0;";
        
        try (Connection con = ConexaoManager.getConnexaoLocal(); 
                PreparedStatement ps = con.prepareStatement(strSql);                          
        ) {
            //adiciona os parametros
            ps.setString(1, venda.getVendaUnicoId());
            
            LOGGER.info(ps);
            //executa
            try(ResultSet rs = ps.executeQuery()){
                // Because the aggregate always returns a row, this branch runs whenever the query
                // itself succeeds.
                if (rs.next()) {
                    venda.setNumeroItens(rs.getInt("numItens"));
                    // This total excludes freight; atualizaVenda adds freight only when writing
                    // the row.
                    venda.setValorTotalVenda(rs.getBigDecimal("valorTotalSoma"));
                    venda.setDescontoTotalVenda(rs.getBigDecimal("valorDescontoTotalSoma"));
                    venda.setAcrescimoTotalVenda(rs.getBigDecimal("valorAcrescimoTotalSoma"));
                    venda.setValorProdutos(rs.getBigDecimal("valorTotalProdutosSoma"));
                    venda.setValorTotalTributos(rs.getBigDecimal("valorTotalTributosSoma"));
                    venda.setValorImpostoFederal(rs.getBigDecimal("valorImpostoFederal"));
                    venda.setValorImpostoEstadual(rs.getBigDecimal("valorImpostoEstadual"));
                    venda.setValorImpostoMunicipal(rs.getBigDecimal("valorImpostoMunicipal"));
                    venda.setValorImpostoImportado(rs.getBigDecimal("valorImpostoImportado"));
                }
            }            
        }catch(Exception ex){
            // Any exception, not only SQL ones, is logged and swallowed, leaving venda with
            // whatever totals it held before.
            VeloLog.logErro("Erro ao carregar totais da venda", ex);
            ex.printStackTrace();
        }  
    }
    
    /**
     * Refreshes totals from the items, then writes every sale-level field in one UPDATE keyed by
     * vendaUnicoId. Because getTotaisVenda swallows its own errors, a failed refresh still writes
     * the totals venda already held.
     */
    public static boolean atualizaVenda(Venda venda) throws SQLException{
                
        //recarrega os totais da venda
        getTotaisVenda(venda);
        
        // Fifty-four placeholders, bound below in exactly this order; since i is simply
        // incremented, adding or moving a column needs its setter at the same position.
        String strSql = "UPDATE venda SET numeroItens = ?, valorTotalVenda = ?, "
                + "descontoTotalVenda = ?, pessoaId = ?, "
                + "nomeRazaoSocial = ?, observacao = ?, logradouro = ?, "
                + "numero = ?, bairro = ?, complemento = ?, cidade = ?, "
                + "codigoIbge = ?, estado = ?, pais = ?, codigoIbgePais = ?, "
                + "cep = ?, referencia = ?, pessoaEnderecoId = ?, valorProdutos = ?, "
                + "vBC = ?, vICMS = ?, vBCST = ?, vST = ?, vICMSDeson = ?, "
                + "vFCP = ?, vFCPST = ?, vFCPSTRet = ?, vSeg = ?, "
                + "vIpi = ?, vIpiDevol = ?, vPis = ?, vCofins = ?, "
                + "vTotTrib = ?, valorImpostoFederal = ?, valorImpostoEstadual = ?, "
                + "valorImpostoMunicipal = ?, valorImpostoImportado = ?, acrescimoTotalVenda = ?, "
                + "cpfCnpj = ?, cnhIe = ?, telefone = ?, vFrete = ?, indPres = ?, indIntermed = ?, "
                + "intermediadorMarketplaceId = ?, CNPJIntermediador = ?, identificadorIntermediador = ?, "
                + "pessoaTransportadoraId = ?, cpfCnpjTransportadora = ?, nomeRazaoSocialTransportadora = ?, "
                + "cidadeTransportadora = ?, logradouroTransportadora = ?, "
                + "estadoTransportadora = ? WHERE vendaUnicoId = ?;"; 
                
        try (Connection con = ConexaoManager.getConnexaoLocal(); 
                PreparedStatement ps = con.prepareStatement(strSql);                          
        ) {
            //adiciona os parametros
            int i = 1;
            ps.setInt(i++, venda.getNumeroItens());
            // The stored valorTotalVenda includes freight while the in-memory venda keeps the item
            // total: items of 100.00 plus 15.00 freight store 115.00. A null freight throws
            // NullPointerException, which the generic handler turns into false.
            ps.setBigDecimal(i++, venda.getValorTotalVenda().add(venda.getFreteTotalVenda()));
            ps.setBigDecimal(i++, venda.getDescontoTotalVenda());
            // With no cliente, names, address, document and phone are written as empty strings and
            // ids and codes as 0, so an anonymous sale overwrites any earlier customer snapshot on
            // the row.
            ps.setInt(i++, venda.getCliente() != null ? venda.getCliente().getPessoaId() : 0);
            ps.setString(i++, venda.getCliente() != null ? venda.getCliente().getNomeRazaoSocial() : "");
            ps.setString(i++, venda.getObservacao());
            // Address parts are stored as text snapshots; bairro, municipio, estado and pais are
            // written through toString() and each is null-checked on its own, while plain string
            // fields only need cliente and endereco present.
            ps.setString(i++, venda.getCliente() != null && venda.getCliente().getEndereco() != null ? venda.getCliente().getEndereco().getLogradouro() : "");
            ps.setString(i++, venda.getCliente() != null && venda.getCliente().getEndereco() != null ? venda.getCliente().getEndereco().getNumero() : "");
            ps.setString(i++, venda.getCliente() != null && venda.getCliente().getEndereco() != null && venda.getCliente().getEndereco().getBairro() != null 
                    ? venda.getCliente().getEndereco().getBairro().toString() : "");
            ps.setString(i++, venda.getCliente() != null && venda.getCliente().getEndereco() != null ? venda.getCliente().getEndereco().getComplemento() : "");
            ps.setString(i++, venda.getCliente() != null && venda.getCliente().getEndereco() != null && venda.getCliente().getEndereco().getMunicipio() != null 
                    ? venda.getCliente().getEndereco().getMunicipio().toString() : "");
            // IBGE municipality and country codes are written as ints, 0 when the object is
            // missing.
            ps.setInt(i++, venda.getCliente() != null && venda.getCliente().getEndereco() != null && venda.getCliente().getEndereco().getMunicipio() != null 
                    ? venda.getCliente().getEndereco().getMunicipio().getMunicipioCodigoIbge() : 0);
            ps.setString(i++, venda.getCliente() != null && venda.getCliente().getEndereco() != null && venda.getCliente().getEndereco().getEstado() != null 
                    ? venda.getCliente().getEndereco().getEstado().toString() : "");
            ps.setString(i++, venda.getCliente() != null && venda.getCliente().getEndereco() != null && venda.getCliente().getEndereco().getPais() != null 
                    ? venda.getCliente().getEndereco().getPais().toString() : "");
            ps.setInt(i++, venda.getCliente() != null && venda.getCliente().getEndereco() != null && venda.getCliente().getEndereco().getPais() != null 
                    ? venda.getCliente().getEndereco().getPais().getCodigoIbgePais() : 0);
            ps.setString(i++, venda.getCliente() != null && venda.getCliente().getEndereco() != null ? venda.getCliente().getEndereco().getCep() : "");
            ps.setString(i++, venda.getCliente() != null && venda.getCliente().getEndereco() != null ? venda.getCliente().getEndereco().getReferencia() : "");
            ps.setInt(i++, venda.getCliente() != null && venda.getCliente().getEndereco() != null ? venda.getCliente().getEndereco().getEnderecoId() : 0);
            ps.setBigDecimal(i++, venda.getValorProdutos());
            ps.setBigDecimal(i++, venda.getVBC());
            ps.setBigDecimal(i++, venda.getVICMS());
            ps.setBigDecimal(i++, venda.getVBCST());
            ps.setBigDecimal(i++, venda.getVST());
            ps.setBigDecimal(i++, venda.getVICMSDeson());
            ps.setBigDecimal(i++, venda.getVFCP());
            ps.setBigDecimal(i++, venda.getVFCPST());
            ps.setBigDecimal(i++, venda.getVFCPSTRet());
            ps.setBigDecimal(i++, venda.getVSeg());
            ps.setBigDecimal(i++, venda.getVIpi());
            ps.setBigDecimal(i++, venda.getVIpiDevol());
            ps.setBigDecimal(i++, venda.getVPis());
            ps.setBigDecimal(i++, venda.getVCofins());
            ps.setBigDecimal(i++, venda.getValorTotalTributos());
            ps.setBigDecimal(i++, venda.getValorImpostoFederal());
            ps.setBigDecimal(i++, venda.getValorImpostoEstadual());
            ps.setBigDecimal(i++, venda.getValorImpostoMunicipal());
            ps.setBigDecimal(i++, venda.getValorImpostoImportado());
            ps.setBigDecimal(i++, venda.getAcrescimoTotalVenda());
            ps.setString(i++, venda.getCliente() != null ? venda.getCliente().getCpfCnpj() : "");
            ps.setString(i++, venda.getCliente() != null ? venda.getCliente().getCnhIe() : "");
            ps.setString(i++, venda.getCliente() != null ? venda.getCliente().getTelefone() : "");
            ps.setBigDecimal(i++, venda.getFreteTotalVenda());
            ps.setInt(i++, venda.getIndPres());
            ps.setInt(i++, venda.getIndIntermed());
            ps.setInt(i++, venda.getIntermediadorMarketplaceId());
            ps.setString(i++, venda.getCNPJIntermediador());
            ps.setString(i++, venda.getIdentificadorIntermediador());
            // Carrier fields follow the same pattern; its cpfCnpj also falls back to "" when null,
            // while name or address strings that are null in the object go to the row as null.
            ps.setInt(i++, venda.getTransportador() != null ? venda.getTransportador().getPessoaId() : 0);
            ps.setString(i++, venda.getTransportador() != null && venda.getTransportador().getCpfCnpj() != null ? venda.getTransportador().getCpfCnpj() : "");
            ps.setString(i++, venda.getTransportador() != null ? venda.getTransportador().getNomeRazaoSocial() : "");
            ps.setString(i++, venda.getTransportador() != null && venda.getTransportador().getEndereco() != null && venda.getTransportador().getEndereco().getMunicipio() != null 
                    ? venda.getTransportador().getEndereco().getMunicipio().toString() : "");
            ps.setString(i++, venda.getTransportador() != null && venda.getTransportador().getEndereco() != null ? venda.getTransportador().getEndereco().getLogradouro() : "");
            ps.setString(i++, venda.getTransportador() != null && venda.getTransportador().getEndereco() != null && venda.getTransportador().getEndereco().getEstado() != null 
                    ? venda.getTransportador().getEndereco().getEstado().toString() : "");
            // The sale key binds the last placeholder, the one in the WHERE clause.
            ps.setString(i++, venda.getVendaUnicoId());
            LOGGER.info(ps);
            //executa
            ps.executeUpdate();
            return true;
        } catch (SQLException se) {
            VeloLog.logErro("Erro ao atualizar a venda", se);
            // SQL failures are logged and rethrown; any other exception, such as a
            // NullPointerException from a missing value, is logged and reported as false.
            throw se;
        }catch(Exception ex){
            VeloLog.logErro("Erro ao atualizar a venda", ex);
            ex.printStackTrace();
            return false;
        }
    }
    
    //grava os valores fiscais do resultado fiscal para a venda
    public static boolean atualizaVenda(Venda venda, ResultadoFiscalVenda resultado) throws SQLException {
        
        // Copies the fiscal result onto venda, turning each null amount into zero, then delegates
        // to atualizaVenda(venda). That call first runs getTotaisVenda, which replaces item count,
        // totals, discount, product value, tax total and the four imposto fields with item sums,
        // so after a successful refresh only the ICMS, FCP, insurance, IPI, PIS and COFINS values
        // copied here reach the row.
        if (resultado != null) {
            venda.setNumeroItens(resultado.getNumeroItens());
            venda.setValorTotalVenda(resultado.getValorTotalVenda() != null ? resultado.getValorTotalVenda() : BigDecimal.ZERO);
            venda.setDescontoTotalVenda(resultado.getDescontoTotalVenda() != null ? resultado.getDescontoTotalVenda() : BigDecimal.ZERO);
            venda.setValorProdutos(resultado.getValorProdutos() != null ? resultado.getValorProdutos() : BigDecimal.ZERO);
            venda.setVBC(resultado.getVBC() != null ? resultado.getVBC() : BigDecimal.ZERO);
            venda.setVICMS(resultado.getVICMS() != null ? resultado.getVICMS() : BigDecimal.ZERO);
            venda.setVBCST(resultado.getVBCST() != null ? resultado.getVBCST() : BigDecimal.ZERO);
            venda.setVST(resultado.getVST() != null ? resultado.getVST() : BigDecimal.ZERO);
            venda.setVICMSDeson(resultado.getVICMSDeson() != null ? resultado.getVICMSDeson() : BigDecimal.ZERO);
            venda.setVFCP(resultado.getVFCP() != null ? resultado.getVFCP() : BigDecimal.ZERO);
            venda.setVFCPST(resultado.getVFCPST() != null ? resultado.getVFCPST() : BigDecimal.ZERO);
            venda.setVFCPSTRet(resultado.getVFCPSTRet() != null ? resultado.getVFCPSTRet() : BigDecimal.ZERO);
            venda.setVSeg(resultado.getVSeg() != null ? resultado.getVSeg() : BigDecimal.ZERO);
            venda.setVIpi(resultado.getVIpi() != null ? resultado.getVIpi() : BigDecimal.ZERO);
            venda.setVIpiDevol(resultado.getVIpiDevol() != null ? resultado.getVIpiDevol() : BigDecimal.ZERO);
            venda.setVPis(resultado.getVPis() != null ? resultado.getVPis() : BigDecimal.ZERO);
            venda.setVCofins(resultado.getVCofins() != null ? resultado.getVCofins() : BigDecimal.ZERO);        
            venda.setValorTotalTributos(resultado.getVTotTrib() != null ? resultado.getVTotTrib() : BigDecimal.ZERO);
            venda.setValorImpostoFederal(resultado.getValorImpostoFederal() != null ? resultado.getValorImpostoFederal() : BigDecimal.ZERO);
            venda.setValorImpostoEstadual(resultado.getValorImpostoEstadual() != null ? resultado.getValorImpostoEstadual(): BigDecimal.ZERO);
            venda.setValorImpostoMunicipal(resultado.getValorImpostoMunicipal() != null ? resultado.getValorImpostoMunicipal() : BigDecimal.ZERO);
            venda.setValorImpostoImportado(resultado.getValorImpostoImportado() != null ? resultado.getValorImpostoImportado() : BigDecimal.ZERO);
        }
                
        // With a null resultado nothing is copied, so this is then the same as calling
        // atualizaVenda(venda) directly.
        return atualizaVenda(venda);
    }
    
    /**
     * Stores the delivery code on the sale row; returns false after logging on an SQL error and
     * true otherwise, even if no row matched.
     */
    public static boolean insereSenhaEntrega(String senhaEntrega, Venda venda){
                
        String strSql = " UPDATE venda SET senhaEntrega = ? WHERE  vendaUnicoId = ?;"; 
                
        try (Connection con = ConexaoManager.getConnexaoLocal(); 
            PreparedStatement ps = con.prepareStatement(strSql);                          
        ) {
            //adiciona os parametros
            ps.setString(1, senhaEntrega);
            ps.setString(2, venda.getVendaUnicoId());
            LOGGER.info(ps);
            //executa
            ps.executeUpdate();
            return true;
        }catch(SQLException e){
            VeloLog.logErro("Erro ao inserir a senha de entrega na venda", e);
            e.printStackTrace();
            return false;
        } 
    }
    
    /**
     * Closes the sale: records change, sets isSituacao and isFaturado to 1, stamps the end date
     * and time, moves the sale to the current cash opening and appends a footer to the stored
     * observation. Change value and note text come from Global.venda, while the row key and the
     * vendor come from the argument.
     */
    public static boolean finalizaVenda(Venda venda){
                
        // The SQL appends the bound text to the existing column, inserting a newline only when the
        // column is non-empty.
        String strSql = "UPDATE venda SET valorTroco = ?, "
                + "    isSituacao = 1, "
                + "    dataFim = curdate(), "
                + "    horaFim = curtime(), "
                + "    isFaturado = 1, "
                + "    observacao = concat(observacao, if(observacao <> '','\\n',''), ?), "
                + "    caixaAberturaUnicoId = ? "
                + "WHERE vendaUnicoId = ?";
                
        try (Connection con = ConexaoManager.getConnexaoLocal(); 
                PreparedStatement ps = con.prepareStatement(strSql);                          
        ) {           
            // Footer example: operator caixa1 and vendor V give "Operador: caixa1\nVendedor: V"; a
            // non-empty note N on Global.venda turns it into "N\nOperador: caixa1\nVendedor: V". A
            // vendor with an empty name adds no line.
            String rodapeCupom = "Operador: " + Global.usuarioConectado.getNomeUsuario();    
            if(venda.getVendedor() != null && !venda.getVendedor().getNomeRazaoSocial().equalsIgnoreCase("")){
                rodapeCupom += "\nVendedor: " + venda.getVendedor().getNomeRazaoSocial() +"";
            }
                        
            if (Global.venda.getObservacao() != null && !Global.venda.getObservacao().equalsIgnoreCase("")) {
                rodapeCupom = Global.venda.getObservacao() + "\n" + rodapeCupom;
            }
            // The in-memory observation becomes this footer text, not the concatenated column
            // value; getByVendaId later cuts everything from "\nOperador:" onward when reading for
            // display.
            venda.setObservacao(rodapeCupom);
            
            //adiciona os parametros                        
            ps.setBigDecimal(1, Global.venda.getValorTroco());
            // The footer is the text appended after the existing observation and the optional
            // newline.
            ps.setString(2, rodapeCupom);
            // The sale is linked to the cash opening current at closing time, which replaces the
            // one recorded by iniciarVenda.
            ps.setString(3, Global.caixaAbertura.getCaixaAberturaUnicoId());
            ps.setString(4, venda.getVendaUnicoId());
            LOGGER.info(ps);
            //executa
            ps.executeUpdate();
            return true;
        }catch(SQLException e){
            VeloLog.logErro("Erro ao finalizar a venda", e);
            e.printStackTrace();
            // Returns false only for SQL failures; a missing Global user, sale or cash opening
            // throws NullPointerException instead.
            return false;
        } 
    }
    
    /**
     * Loads into a fresh Venda with the operator footer removed from the observation; yields null
     * when the key is not found or loading fails.
     */
    public static Venda getByVendaId(String vendaUnicoId){
        return getByVendaId(vendaUnicoId, null, false);
    }
    
    /**
     * Fills the given venda, or a new one when null, from the stored row. With no matching row the
     * argument comes back untouched, so a caller passing null gets null both for a missing sale
     * and for a failure. Customer, address and carrier are rebuilt from snapshot columns on the
     * venda row, not from the pessoa table, except the carrier's cnhIe.
     */
    public static Venda getByVendaId(String vendaUnicoId, Venda venda, boolean isTransmissao){
        // Nullable columns are wrapped in IFNULL so text comes back as "" and amounts as 0, and
        // dates come back as day/month/year strings. The carrier's cnhIe is read from pessoa
        // through a subquery without IFNULL, so it can be null.
        String strSql = " SELECT "
                + "     v.vendaId, "
                + "     IFNULL(v.nomeRazaoSocial,'') as nomeRazaoSocial, "
                + "     v.pessoaId,"
                + "    v.isSituacao,\t"
                + "v.vendaUnicoId,\t"
                + "     IFNULL(v.valorTotalVenda,0) as valorTotalVenda, "
                + "     IFNULL(v.descontoTotalVenda,0) as descontoTotalVenda, "
                + "     IFNULL(v.acrescimoTotalVenda,0) as acrescimoTotalVenda, "
                + "     IFNULL(v.vFrete,0) as vFrete, "
                + "     v.numeroItens, "
                + "     v.isCancelado, "
                + "v.elevaEmpresaId, "
                + "v.elevaUsuarioId, "
                + "     DATE_FORMAT(v.dataInicio,'%d/%m/%Y') as dataInicio, "
                + "     v.horaInicio, "
                + "     DATE_FORMAT(v.dataFim,'%d/%m/%Y') as dataFim, "
                + "     v.horaFim, "
                + "     IFNULL(v.valorImpostoFederal,0) as valorImpostoFederal, "
                + "     IFNULL(v.valorImpostoEstadual,0) as valorImpostoEstadual, "
                + "     IFNULL(v.valorImpostoMunicipal,0) as valorImpostoMunicipal, "
                + "     IFNULL(v.valorImpostoImportado,0) as valorImpostoImportado, "
                + "     IFNULL(v.valorTroco,0) as valorTroco, "
                + "     IFNULL(v.observacao, '') as observacao, "
                + "     IFNULL(v.pessoaEnderecoId,0) as pessoaEnderecoId, "
                + "     IFNULL(v.cpfCnpj,'') as cpfCnpj, "
                + "     IFNULL(v.cep,'') as cep, "
                + "     IFNULL(v.logradouro,'') as logradouro, "
                + "     IFNULL(v.numero,'') as numero, "
                + "     IFNULL(v.bairro,'') as bairro, "
                + "     IFNULL(v.complemento,'') as complemento, "
                + "     IFNULL(v.referencia,'') as referencia, "
                + "     IFNULL(v.cidade,'') as cidade,"
                + "    IFNULL(v.codigoIbge,'0') as codigoIbge,"
                + "    IFNULL(v.estado,'') as estado, "
                + "     IFNULL(v.pais,'') as pais, "
                + "     IFNULL(v.codigoIbgePais,'0') as codigoIbgePais, "
                + "     IFNULL(v.cnhIe,'') as cnhIe, "
                + "     IFNULL(v.telefone,'') as telefone, "
                + "     dhSaiEnt, "
                + "     finNfe, "
                + "     tpAmb, "
                + "     natOp, "
                + "     caixaAberturaUnicoId, "
                + "     IFNULL(valorProdutos,0) as valorProdutos,  "
                + "\tIFNULL(vTotTrib,0) as vTotTrib,"
                + "     motivoCancelamento, "
                + "    elevaUsuarioCancelamentoId, "
                + "     dataCancelamento, "
                + "     horaCancelamento, "
                + "     vendaUUID, "
                + "     IFNULL(senhaEntrega,'') as senhaEntrega, "
                + "     indPres, "
                + "     indIntermed, "
                + "     intermediadorMarketplaceId, "
                + "     IFNULL(CNPJIntermediador, '') as CNPJIntermediador, "
                + "     IFNULL(identificadorIntermediador, '') as identificadorIntermediador, "
                + "     IFNULL(v.nomeRazaoSocialTransportadora,'') as nomeRazaoSocialTransportadora, "
                + "     v.pessoaTransportadoraId,"
                + "    IFNULL(v.cpfCnpjTransportadora,'') as cpfCnpjTransportadora, "
                + "     IFNULL(v.logradouroTransportadora,'') as logradouroTransportadora, "
                + "     IFNULL(v.cidadeTransportadora,'') as cidadeTransportadora,"
                + "    IFNULL(v.estadoTransportadora,'') as estadoTransportadora, "
                + "     (SELECT cnhIe FROM pessoa WHERE pessoaId = v.pessoaTransportadoraId) as cnhIeTransportadora, "
                + "     IFNULL(v.vBC, 0) as vBC, "
                + "     IFNULL(v.vICMS, 0) as vICMS, "
                + "     IFNULL(v.vBCST, 0) as vBCST, "
                + "     IFNULL(v.vST, 0) as vST, "
                + "     IFNULL(v.vICMSDeson, 0) as vICMSDeson, "
                + "     IFNULL(v.vFCP, 0) as vFCP, "
                + "     IFNULL(v.vFCPST, 0) as vFCPST, "
                + "     IFNULL(v.vFCPSTRet, 0) as vFCPSTRet, "
                + "     IFNULL(v.vSeg, 0) as vSeg, "
                + "     IFNULL(v.vIpi, 0) as vIpi, "
                + "     IFNULL(v.vIpiDevol, 0) as vIpiDevol, "
                + "     IFNULL(v.vPis, 0) as vPis, "
                + "     IFNULL(v.vCofins, 0) as vCofins "
                + " FROM "
                + "	venda v "
                + " WHERE  "
                + "	v.vendaUnicoId = ? ";
        
        try (Connection con = ConexaoManager.getConnexaoLocal(); 
                PreparedStatement ps = con.prepareStatement(strSql); 
        ) {
            //adiciona os parametros
            ps.setString(1, vendaUnicoId);
            LOGGER.info(ps);
            //executa
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    // A caller's venda is reused as is, so any field this query does not set keeps
                    // its previous value.
                    if (venda == null) {
                        venda = new Venda();
                    }
                    
                    venda.setVendaUnicoId(rs.getString("vendaUnicoId"));
                    // The customer always exists after loading, with pessoaId 0 when the sale had
                    // none, so the chained getCliente() calls below cannot hit null.
                    venda.setCliente(new Pessoa(rs.getInt("pessoaId"), rs.getString("nomeRazaoSocial")));
                    venda.setIsSituacao(rs.getInt("isSituacao"));
                    venda.setVendaId(rs.getInt("vendaId"));
                    venda.setValorTotalVenda(rs.getBigDecimal("valorTotalVenda"));
                    venda.setDescontoTotalVenda(rs.getBigDecimal("descontoTotalVenda"));
                    venda.setAcrescimoTotalVenda(rs.getBigDecimal("acrescimoTotalVenda"));
                    venda.setFreteTotalVenda(rs.getBigDecimal("vFrete"));
                    venda.setNumeroItens(rs.getInt("numeroItens"));
                    venda.setIsCancelado(rs.getInt("isCancelado"));
                    venda.setElevaEmpresaId(rs.getInt("elevaEmpresaId"));
                    venda.setElevaUsuarioId(rs.getInt("elevaUsuarioId"));                                        
                    venda.setDhSaiEnt(rs.getString("dhSaiEnt"));
                    venda.setFinNfe(rs.getInt("finNfe"));
                    venda.setTpAmb(rs.getInt("tpAmb"));
                    venda.setNatOp(rs.getString("natOp"));
                    venda.setCaixaAberturaUnicoId(rs.getString("caixaAberturaUnicoId"));
                    venda.setValorProdutos(rs.getBigDecimal("valorProdutos"));
                    venda.setValorTotalTributos(rs.getBigDecimal("vTotTrib"));
                    venda.setDataInicio(rs.getString("dataInicio"));
                    venda.setHoraInicio(rs.getString("horaInicio"));
                    venda.setDataFim(rs.getString("dataFim"));
                    venda.setHoraFim(rs.getString("horaFim"));
                    venda.setValorImpostoFederal(rs.getBigDecimal("valorImpostoFederal"));
                    venda.setValorImpostoEstadual(rs.getBigDecimal("valorImpostoEstadual"));
                    venda.setValorImpostoMunicipal(rs.getBigDecimal("valorImpostoMunicipal"));
                    venda.setValorImpostoImportado(rs.getBigDecimal("valorImpostoImportado"));
                    venda.setValorTroco(rs.getBigDecimal("valorTroco"));
                    venda.setObservacao(rs.getString("observacao"));
                    venda.setMotivoCancelamento(rs.getString("motivoCancelamento"));
                    venda.setElevaUsuarioCancelamentoId(rs.getInt("elevaUsuarioCancelamentoId"));
                    venda.setDataCancelamento(rs.getString("dataCancelamento"));
                    venda.setHoraCancelamento(rs.getString("horaCancelamento"));

                    // codigoIbge and codigoIbgePais default to the string '0' in SQL and are read
                    // with getInt, giving 0 when absent.
                    venda.getCliente().setEndereco(new Endereco(
                            rs.getInt("pessoaEnderecoId"),
                            new Pais(rs.getString("pais"), rs.getInt("codigoIbgePais")),
                            new Estado(rs.getString("estado")),
                            new Municipio(rs.getString("cidade"), rs.getInt("codigoIbge")),
                            rs.getString("bairro"), rs.getString("numero"), rs.getString("cep"), rs.getString("complemento"), rs.getString("logradouro"), rs.getString("referencia")
                    ));

                    venda.getCliente().setCpfCnpj(rs.getString("cpfCnpj"));
                    venda.getCliente().setCnhIe(rs.getString("cnhIe"));
                    venda.getCliente().setTelefone(rs.getString("telefone"));
                    // When the UUID column is null the field is left alone, so a reused venda
                    // keeps its previous UUID.
                    if (rs.getBytes("vendaUUID") != null) {
                         venda.setVendaUUID(UUIDUtil.bytesToUUID(rs.getBytes("vendaUUID")));
                    }                    
                    
                    // Unless reading for transmission, the footer written by finalizaVenda is cut
                    // off: "Mesa 4\nOperador: caixa1\nVendedor: V" becomes "Mesa 4". The index
                    // must be above 0, so text that starts with "Operador:", as stored when the
                    // sale had no earlier note, is kept whole.
                    String observacao = rs.getString("observacao");
                    if(!isTransmissao){
                        if (observacao.indexOf("\nOperador:") > 0) {
                            observacao = observacao.substring(0, observacao.indexOf("\nOperador:"));
                        }
                    }
                    
                    venda.setObservacao(observacao);
                    
                    venda.setSenhaEntrega(rs.getString("senhaEntrega"));
                    venda.setIndPres(rs.getInt("indPres"));
                    venda.setIndIntermed(rs.getInt("indIntermed"));
                    venda.setCNPJIntermediador(rs.getString("CNPJIntermediador"));
                    venda.setIntermediadorMarketplaceId(rs.getInt("intermediadorMarketplaceId"));
                    venda.setIdentificadorIntermediador(rs.getString("identificadorIntermediador"));
                    // A carrier Pessoa is always created, with id 0 and an empty name when none
                    // was stored, and an address built only from the stored logradouro, cidade and
                    // estado.
                    venda.setTransportador(new Pessoa(rs.getInt("pessoaTransportadoraId"), rs.getString("nomeRazaoSocialTransportadora")));
                    venda.getTransportador().setCpfCnpj(rs.getString("cpfCnpjTransportadora"));
                    venda.getTransportador().setEndereco(new Endereco(rs.getString("logradouroTransportadora"), "", "", rs.getString("cidadeTransportadora"), rs.getString("estadoTransportadora")));
                    venda.getTransportador().setCnhIe(rs.getString("cnhIeTransportadora"));
                    venda.setVBC(rs.getBigDecimal("vBC"));
                    venda.setVICMS(rs.getBigDecimal("vICMS"));
                    venda.setVBCST(rs.getBigDecimal("vBCST"));
                    venda.setVST(rs.getBigDecimal("vST"));
                    venda.setVICMSDeson(rs.getBigDecimal("vICMSDeson"));
                    venda.setVFCP(rs.getBigDecimal("vFCP"));
                    venda.setVFCPST(rs.getBigDecimal("vFCPST"));
                    venda.setVFCPSTRet(rs.getBigDecimal("vFCPSTRet"));
                    venda.setVSeg(rs.getBigDecimal("vSeg"));
                    venda.setVIpi(rs.getBigDecimal("vIpi"));
                    venda.setVIpiDevol(rs.getBigDecimal("vIpiDevol"));
                    venda.setVPis(rs.getBigDecimal("vPis"));
                    venda.setVCofins(rs.getBigDecimal("vCofins"));
                }
            }
            // Returns the filled object, or the argument unchanged when no row matched.
            return venda;
        } catch (Exception e) {
            // Any exception gives null, even when a venda object was passed in and already partly
            // filled.
            e.printStackTrace();
            VeloLog.logErro("Erro ao carregar a venda", e);
            return null;
        }
    }
    
    /**
     * Marks only the venda row as cancelled, with reason, user and current date and time; items,
     * kits, receipts, parcels and serials have their own methods below. Returns true when a row
     * changed and false when none matched or any exception occurred.
     */
    public static boolean cancelarVenda(Venda venda, String motivo, int usuarioCancelamentoId){
               
        String strSql = "   UPDATE "
                + "		venda "
                + "         SET "
                + "		isCancelado = 1, "
                + "		motivoCancelamento = ?, "
                + "		elevaUsuarioCancelamentoId = ?, "
                + "		dataCancelamento = CURDATE(), "
                + "		horaCancelamento = CURTIME() "
                + "         WHERE "
                + "		vendaUnicoId = ? ";
        
        try (Connection con = ConexaoManager.getConnexaoLocal();           
                PreparedStatement ps = con.prepareStatement(strSql);
        ) {
            //adiciona os parametros
            ps.setString(1, motivo);
            ps.setInt(2, usuarioCancelamentoId);
            ps.setString(3, venda.getVendaUnicoId());

            //executa
            return ps.executeUpdate() > 0;

        }catch(Exception e){
            VeloLog.logErro("Erro ao cancelar a venda", e);
            e.printStackTrace();
            return false;
        } 
    }
    
    /**
     * Cancels the sale's active items, then calls ProdutoDAO.atualizaEstoqueProduto with product,
     * grade and quantity for each stock-controlled item that was still active. The list is read
     * before the UPDATE so its isCancelado flags show the state before cancelling; read
     * afterwards, it would show every item as cancelled and no stock call would run.
     */
    public static void cancelaVendaProdutoVenda(Venda venda, int usuarioCancelamentoId){
        
        List<VendaProduto> itensdaVenda = VendaProdutoDAO.getVendaProdutoByVendaId(venda.getVendaUnicoId());
        
        // The isCancelado = 0 condition keeps the cancellation user, date and time of items that
        // were cancelled earlier.
        String strSql = "      UPDATE "
                + "		vendaproduto"
                + "	SET"
                + "		isCancelado = 1, "
                + "		elevaUsuarioCancelamentoId = ?, "
                + "		dataCancelamento = CURDATE(), "
                + "		horaCancelamento = CURTIME()"
                + "	WHERE"
                + "		vendaUnicoId = ? "
                + " AND isCancelado = 0";
        
        try (Connection con = ConexaoManager.getConnexaoLocal();           
                PreparedStatement ps = con.prepareStatement(strSql);
        ) {
            //adiciona os parametros
            ps.setInt(1, usuarioCancelamentoId);
            ps.setString(2, venda.getVendaUnicoId());
            //executa
            ps.executeUpdate();
            
            // If the UPDATE throws, this loop never runs, so stock calls only follow a successful
            // flagging; a null list from VendaProdutoDAO simply skips them.
            if(itensdaVenda != null){
                for (VendaProduto item : itensdaVenda) {
                    // Items cancelled before this call, and items without stock control, get no
                    // stock call.
                    if(item.getIsControleEstoque() == 1 && item.getIsCancelado() == 0){
                        ProdutoDAO.atualizaEstoqueProduto(item.getProdutoId(), item.getProdutoGradeId(), item.getQuantidade());
                    }
                }
            }
        }catch(SQLException e){
            VeloLog.logErro("Erro ao cancelar item da venda", e);
            e.printStackTrace();
        } 
    }
    
    /**
     * Kit version of cancelaVendaProdutoVenda: the kit list is read first, every kit row of the
     * sale is flagged (no isCancelado filter, so earlier flags are just set again), then each
     * stock-controlled kit that was active gets a stock call. Errors are printed rather than
     * logged and return false.
     */
    public static boolean cancelarProdutoKitVenda(Venda venda, int usuarioCancelamentoId){
        
        List<VendaProdutoKit> kitsVenda = VendaProdutoDAO.getVendaProdutoKitByVendaId(venda.getVendaUnicoId());
        
        String strSql = " 	UPDATE "
                + "                 vendaprodutoKit "
                + "             SET "
                + "                 isCancelado = 1 "
                + "             WHERE "
                + "		    vendaUnicoId = ? ";
        
        try (Connection con = ConexaoManager.getConnexaoLocal();
            PreparedStatement ps = con.prepareStatement(strSql);
        ) {
            //adiciona os parametros
            ps.setString(1, venda.getVendaUnicoId());    
            //executa
            ps.executeUpdate();
            
            if(kitsVenda != null){
                for (VendaProdutoKit kit : kitsVenda) {
                    if(kit.getIsControleEstoque() == 1 && kit.getIsCancelado() == 0){
                        // Each kit row passes its own product, grade and quantity to the stock
                        // update.
                        ProdutoDAO.atualizaEstoqueProduto(kit.getProdutoId(), kit.getProdutoGradeId(), kit.getQuantidade());
                    }
                }
            }
            return true;
        }catch(SQLException e){
            e.printStackTrace();
            return false;
        }         
    }
    
    /**
     * Flags every receipt row of the sale as cancelled; SQL errors are logged and swallowed, so
     * the caller cannot tell whether it worked.
     */
    public static void cancelaVendaRecebimento(Venda venda){
        
        String strSql = "       UPDATE "
                + "		vendarecebimento"
                + "	SET"
                + "		isCancelado = 1"
                + "	WHERE"
                + "		vendaUnicoId = ?;";
        
        try (Connection con = ConexaoManager.getConnexaoLocal();
                PreparedStatement ps = con.prepareStatement(strSql);
        ) {
            //adiciona os parametros
            ps.setString(1, venda.getVendaUnicoId());
            //executa
            ps.executeUpdate();            
        }catch(SQLException e){
            VeloLog.logErro("Erro ao cancelar recebimento da venda", e);
            e.printStackTrace();
        }   
    }

    /**
     * Sets isSituacao to 2 on the parcels of each account whose registroUnicoId equals the sale
     * key, matched through the join on contaUnicoId; SQL errors are logged and swallowed.
     */
    public static void cancelaContasParcelas(Venda venda){
        String strSql = " UPDATE "
                + "     contaparcela cp "
                + " INNER JOIN "
                + "     conta c ON cp.contaUnicoId = c.contaUnicoId "
                + " SET "
                + "     isSituacao = 2 "
                + " WHERE  "
                + "registroUnicoId = ? ";
        
        try (Connection con = ConexaoManager.getConnexaoLocal(); 
                PreparedStatement ps = con.prepareStatement(strSql);                          
        ) {            
            //adiciona os parametros
            ps.setString(1, venda.getVendaUnicoId());
            //executa
            ps.executeUpdate();
        }catch(SQLException e){
            VeloLog.logErro("Erro ao cancelar parcelas da venda", e);
            e.printStackTrace();
        }
    }
    
    //lista no grid de cupons
    public static List<Venda> listar(String strTexto, String dataInicial, 
            String dataFinal, int mostrarCancelados, String aberturaCaixaId,
            boolean isAguardando, boolean isFinalizados, boolean isTransmitidos, boolean isContingencia, boolean isPendentes){
        
        // Builds the isSituacao filter from the flags: aguardando adds 0, finalizados 1,
        // transmitidos 2 and 3, so all three give "0,1,2,3". With none set the IN clause is
        // omitted and every situation is listed.
        StringJoiner situacoes = new StringJoiner(",");
        if(isAguardando){
            situacoes.add("0");
        }
        if(isFinalizados){
            situacoes.add("1");
        }
        if(isTransmitidos){
            situacoes.add("2"); // NFC-e
            situacoes.add("3"); // NF-e
        }
        
        // The INNER JOIN on vendaProduto drops sales without items, and joining items with
        // receipts multiplies rows, which GROUP BY vendaUnicoId collapses again; GROUP_CONCAT
        // DISTINCT lists each seller and payment form once. Status, contingency, number and series
        // come from vendanfe when isSituacao is 3 and from vendanfce otherwise.
        String strSql = "SELECT "
                + "v.vendaId, v.vendaUnicoId, DATE_FORMAT(v.dataInicio,'%d/%m/%Y') as dataInicio, "
                + "v.horaInicio, v.horaInicio, IFNULL(v.valorTotalVenda,0) as valorTotalVenda, "
                + "IFNULL(v.descontoTotalVenda,0) as descontoTotalVenda, "
                + "IFNULL(v.acrescimoTotalVenda,0) as acrescimoTotalVenda, "
                + "v.numeroItens, v.nomeRazaoSocial, v.isCancelado, "
                + "IF(v.isSituacao = 3, IFNULL(CAST(NULLIF(vnf.codStatus,'') AS UNSIGNED), 0), "
                + "                     IFNULL(vns.codStatus,0)) as codStatus, "
                + "v.pessoaId, v.isSituacao, eu.nomeUsuario, "
                + "v.elevaEmpresaId, v.dataFim, v.horaFim, "
                + "CASE "
                + "  WHEN isSituacao = 1 AND isNfe = 0 THEN 'Sem documento Fiscal' "
                + "  WHEN isSituacao = 2 THEN IF(vns.codStatus = 0, 'NFC-e contingência',IF(vns.codStatus >= 6000, 'SAT','NFC-e')) "
                + "  WHEN (isSituacao = 3 OR isNfe = 1) THEN 'NF-e' "
                + "  ELSE 'Não finalizada' "
                + "END AS situacao, "
                + "IF(v.isSituacao > 0, 1, 0) as isFinalizado, "
                + "IF(v.isCancelado = 1, 'Cancelado', "
                + "   IFNULL(IF(v.isSituacao = 3, CONCAT(vnf.codStatus,'-',vnf.motivoStatus), "
                + "                               CONCAT(vns.codStatus,'-',vns.motivoStatus)), '')) as status, "
                + "IF(v.isSituacao = 3, IFNULL(vnf.isContigencia,0), IFNULL(vns.isContigencia,0)) as isContigencia, "
                + "IF(v.isSituacao = 3, IFNULL(vnf.nNf,0), IFNULL(vns.nNF,0)) as nNF, "
                + "IF(v.isSituacao = 3, IFNULL(vnf.serie,0), IFNULL(vns.serie,0)) as serie, "
                + "v.caixaAberturaUnicoId, "
                + "IFNULL(v.pessoaEnderecoId,0) as pessoaEnderecoId, "
                + "IFNULL(v.cpfCnpj,'') as cpfCnpj, "
                + "IFNULL(v.cep,'') as cep, "
                + "IFNULL(v.logradouro,'') as logradouro, "
                + "IFNULL(v.numero,'') as numero, "
                + "IFNULL(v.bairro,'') as bairro, "
                + "IFNULL(v.complemento,'') as complemento, "
                + "IFNULL(v.referencia,'') as referencia, "
                + "IFNULL(v.cidade,'') as cidade,"
                + "IFNULL(v.codigoIbge,'0') as codigoIbge,"
                + "IFNULL(v.estado,'') as estado, "
                + "IFNULL(v.pais,'') as pais, "
                + "IFNULL(v.codigoIbgePais,'0') as codigoIbgePais, "
                + "IFNULL(v.cnhIe,'') as cnhIe, "
                + "v.nomeRazaoSocial, "                
                + "v.observacao, "
                + "v.isNfe, "
                + "GROUP_CONCAT(DISTINCT IFNULL(vp.vendedor,'')) as vendedor, "
                + "GROUP_CONCAT(DISTINCT IFNULL(fr.formaRecebimento,'')) as formaRecebimento "
                + "FROM venda v "
                + "INNER JOIN elevausuario eu ON eu.elevaUsuarioId = v.elevaUsuarioId "
                + "INNER JOIN vendaProduto vp ON vp.vendaUnicoId = v.vendaUnicoId "
                + "LEFT JOIN vendaRecebimento vr ON vr.vendaUnicoId = v.vendaUnicoId "
                + "LEFT JOIN formaRecebimento fr ON vr.formaRecebimentoId = fr.formaRecebimentoId "
                + "LEFT JOIN vendanfce vns ON vns.vendaUnicoId = v.vendaUnicoId "
                + "LEFT JOIN vendanfe vnf ON vnf.vendaUnicoId = v.vendaUnicoId "
                + "WHERE v.elevaEmpresaId = ? "
                + "AND IFNULL(v.nomeRazaoSocial,'') LIKE ? "
                + "AND v.dataFim BETWEEN ? AND ? "
                + (mostrarCancelados == 0 ? "AND v.isCancelado = 0 "
                        : mostrarCancelados == 2 ? "AND v.isCancelado = 1 " : "")                
                + (Global.venda != null && Global.venda.getVendaId() > 0 ? "AND v.vendaId <> " + Global.venda.getVendaId() + " " : "")                
                + (situacoes.length() > 0 ? "AND isSituacao IN(" + situacoes + ") " : "")
                + (isContingencia ? "AND vns.isContigencia = 1 AND vns.codStatus = 0 " : "")
                + (isPendentes ? "AND vns.codStatus NOT IN('100','150') AND vns.codStatus <> 6000 " : "")
                + "GROUP BY v.vendaUnicoId "
                + "ORDER BY v.dataInicio DESC, v.horaInicio DESC";
        
        
        // mostrarCancelados 0 shows only active sales, 2 only cancelled ones, any other value
        // both. The open sale in Global.venda is excluded by id when it has one, and the
        // contingency and pending filters test vendanfce columns, so they only match sales that
        // have an NFC-e row.
        List<Venda> lista = new ArrayList<>();
        
         try (Connection con = ConexaoManager.getConnexaoLocal(); 
                PreparedStatement ps = con.prepareStatement(strSql); 
        ){           
            ps.setInt(1, Global.elevaEmpresa.getEmpresaId());
            // Spaces become wildcards, so "abc def" turns into "%abc%def%" and matches names
            // containing both parts in that order; an empty text gives "%%", matching every row
            // because the name is IFNULL'd to ''.
            ps.setString(2, "%" + strTexto.replaceAll(" ", "%") + "%");            
            // Both bounds are inclusive and go to the BETWEEN on v.dataFim exactly as passed.
            ps.setString(3, dataInicial);
            ps.setString(4, dataFinal);
            LOGGER.info(ps);
            
            try(ResultSet rs = ps.executeQuery()){
                while (rs.next()) {
                    Venda venda = new Venda(rs.getString("vendaUnicoId"), rs.getString("nomeRazaoSocial"), rs.getInt("pessoaId"), rs.getInt("isSituacao"));
                    venda.setVendaId(rs.getInt("vendaId"));
                    venda.setDataInicio(rs.getString("dataInicio"));
                    venda.setHoraInicio(rs.getString("horaInicio"));                    
                    venda.setValorTotalVenda(rs.getBigDecimal("valorTotalVenda"));
                    venda.setDescontoTotalVenda(rs.getBigDecimal("descontoTotalVenda"));
                    venda.setAcrescimoTotalVenda(rs.getBigDecimal("acrescimoTotalVenda"));
                    venda.setSituacao(rs.getString("situacao"));
                    // isFinalizado is 1 for any isSituacao above 0, so transmitted sales also
                    // count as finalised.
                    venda.setFinalizado(rs.getInt("isFinalizado") == 1);
                    venda.setElevaEmpresaId(rs.getInt("elevaEmpresaId"));
                    venda.setStatus(rs.getString("status"));
                    // For isSituacao 3 this is the vendanfe status cast to a number, with '' taken
                    // as 0; otherwise the vendanfce status, 0 when there is no row.
                    venda.setCodStatus(rs.getInt("codStatus"));
                    // The holder is always built with Modelo.NFCE; for isSituacao 3 its
                    // contingency flag, number and series came from vendanfe.
                    venda.setVendaNFCe(new VendaNFCe(rs.getInt("isContigencia"), VendaNFCe.Modelo.NFCE, rs.getInt("nNF"), rs.getInt("serie")));
                    venda.setIsCancelado(rs.getInt("isCancelado"));
                    venda.setCaixaAberturaUnicoId(rs.getString("caixaAberturaUnicoId"));
                    venda.setOperador(rs.getString("nomeUsuario"));
                    venda.setNumeroItens(rs.getInt("numeroItens"));
                    venda.setDataFim(rs.getString("dataFim"));
                    venda.setHoraFim(rs.getString("horaFim"));                    
                    venda.setCliente(new Pessoa(rs.getInt("pessoaId"), rs.getString("nomeRazaoSocial")));
                    venda.setVendedor(new Pessoa(dataInicial));
                    venda.setIsNfe(rs.getInt("isNfe"));
                    
                    venda.getCliente().setEndereco(new Endereco(
                            rs.getInt("pessoaEnderecoId"),
                            new Pais(rs.getString("pais"), rs.getInt("codigoIbgePais")),
                            new Estado(rs.getString("estado")),
                            new Municipio(rs.getString("cidade"), rs.getInt("codigoIbge")),
                            rs.getString("bairro"), rs.getString("numero"), rs.getString("cep"), rs.getString("complemento"), rs.getString("logradouro"), rs.getString("referencia")
                    ));
                    venda.getCliente().setCpfCnpj(rs.getString("cpfCnpj"));
                    venda.getCliente().setCnhIe(rs.getString("cnhIe"));
                    // Seller and payment-form lists are the comma-separated GROUP_CONCAT strings,
                    // with '' entries where a value was null.
                    venda.setListaVendedor(rs.getString("vendedor"));
                    venda.setListaFormaRecebimento(rs.getString("formaRecebimento"));
                    venda.setObservacao(rs.getString("observacao"));
                    
                    lista.add(venda);
                }
            }
            return lista;
        }catch(SQLException e){
            VeloLog.logErro("Erro ao listar vendas", e);
            // SQL failures are logged and rethrown unchecked, so callers get an exception rather
            // than an empty list.
            throw new RuntimeException(e);
        }  
    }
    
    /**
     * Computes quantity-tier discounts per product of the sale from produtoprecoqtd. For each
     * product the active quantity is summed, the tier with the largest threshold not above that
     * sum is chosen, and its tipoVenda picks the formula. Only products whose items carry no
     * discount, surcharge or original price type 5, and whose quantity counted without discounted
     * or surcharged items reaches the smallest tier, come back, one row per product.
     */
    public static List<VendaProduto> getDescontoPrecoQtdPedidoId(String id) {
        // Total active quantity of the product in the sale; it is embedded several times below,
        // each copy bringing its own placeholder.
        String sumQtd = "(SELECT SUM(quantidade) FROM vendaproduto WHERE vendaUnicoId = ? AND isCancelado = 0 AND produtoId = vpp.produtoId)";
        
        String precoQtd = "(SELECT pp.tipoVenda FROM produtoprecoqtd pp WHERE pp.produtoId = vpp.produtoId "
                    +"AND IFNULL("+ sumQtd +",0) >= pp.quantidade ORDER BY pp.quantidade DESC LIMIT 1)";
        
        String valorFinal = "(SELECT pp.valorFinal FROM produtoprecoqtd pp WHERE pp.produtoId = vpp.produtoId "
                    +"AND IFNULL("+ sumQtd +",vpp.valorTotal) >= pp.quantidade ORDER BY pp.quantidade DESC LIMIT 1)";
        
        // Quantity covered by whole packs: a tier of 6 with 14 units gives TRUNCATE(14 / 6, 0) × 6
        // = 12.
        String qtdPorPack = "(SELECT (TRUNCATE((" + sumQtd + " / pp.quantidade),0) * pp.quantidade) "
                + "FROM produtoprecoqtd pp WHERE pp.produtoId = vpp.produtoId "
                + "AND IFNULL(" + sumQtd + ",0) >= pp.quantidade ORDER BY pp.quantidade DESC LIMIT 1)";
                    
        // With tipoVenda 0 the tier price applies to every unit: 14 units totalling 70.00 with
        // valorFinal 4.50 give 70.00 − 14 × 4.50 = 7.00 and quantity 14. Otherwise only full packs
        // are discounted: 12 × 5.00 − 12 × 4.50 = 6.00 with quantity 12. Non-aggregated columns
        // such as vendaProdutoId and valorUnitario come from one row of each product's group.
        String strSql = "SELECT vpp.vendaProdutoId, vpp.produto, vpp.produtoId, vpp.numItem, vpp.valorUnitario, vpp.valorTotal, "
                + "IF(" + precoQtd + " = 0, SUM(vpp.quantidade), " + qtdPorPack + ") AS quantidade, "
                + "IF(" + precoQtd + " = 0,"
                + "   (SUM(vpp.valorTotal) - (SUM(vpp.quantidade) * IFNULL(" + valorFinal + ", vpp.valorUnitario))), "
                + "   IFNULL((SELECT "
                + "    (TRUNCATE((" + sumQtd + " / pp.quantidade),0) * pp.quantidade * vpp.valorUnitario) "
                + "    - (TRUNCATE((" + sumQtd + " / pp.quantidade),0) * pp.quantidade * pp.valorFinal) "
                + "    FROM produtoprecoqtd pp WHERE pp.produtoId = vpp.produtoId "
                + "    AND IFNULL(" + sumQtd + ",vpp.valorTotal) >= pp.quantidade "
                + "    ORDER BY pp.quantidade DESC LIMIT 1),0)) AS desconto "
                + "FROM vendaproduto vpp "
                + "WHERE vpp.vendaUnicoId = ? AND vpp.isCancelado = 0 "
                + "AND vpp.valorDescontoTotal = 0 AND vpp.valorAcrescimoTotal = 0 "
                + "AND vpp.isTipoPrecoOriginal <> 5 "
                + "AND (SELECT SUM(quantidade) FROM vendaproduto "
                + "  WHERE vendaUnicoId = ? AND produtoId = vpp.produtoId "
                + "  AND isCancelado = 0 AND valorDescontoTotal = 0 AND valorAcrescimoTotal = 0) "
                + "  >= (SELECT pp.quantidade FROM produtoprecoqtd pp WHERE pp.produtoId = vpp.produtoId ORDER BY pp.quantidade ASC LIMIT 1) "                
                + "GROUP BY vpp.produtoId;";                
        
        List<VendaProduto> lista = new ArrayList<>();

        try (Connection con = ConexaoManager.getConnexaoLocal();
                PreparedStatement ps = con.prepareStatement(strSql);
        ) {
            // Ten placeholders, all bound to the same key: eight from the sumQtd copies inside the
            // subqueries and two in the outer WHERE; editing any fragment changes this count.
            ps.setString(1, id);
            ps.setString(2, id);
            ps.setString(3, id);
            ps.setString(4, id);
            ps.setString(5, id);
            ps.setString(6, id);
            ps.setString(7, id);
            ps.setString(8, id);
            ps.setString(9, id);
            ps.setString(10, id);
            LOGGER.info(ps);

            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    VendaProduto item = new VendaProduto();
                    
                    item.setProduto(rs.getString("produto"));
                    item.setProdutoId(rs.getInt("produtoId"));
                    item.setNumItem(rs.getInt("numItem"));
                    // A negative computed discount, which arises when the tier price is above the
                    // current one, is clamped to zero.
                    item.setValorDescontoTotal(rs.getBigDecimal("desconto").compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : rs.getBigDecimal("desconto"));
                    item.setQuantidade(rs.getBigDecimal("quantidade"));
                    // Unit discount is total ÷ quantity to six places, HALF_UP: 7.00 over 14 gives
                    // 0.500000. A zero quantity throws ArithmeticException, which the catch below
                    // turns into a null result.
                    item.setValorDescontoUnitario(item.getValorDescontoTotal().divide(item.getQuantidade(), 6, RoundingMode.HALF_UP));
                    item.setValorUnitario(rs.getBigDecimal("valorUnitario"));
                    item.setValorTotal(rs.getBigDecimal("valorTotal"));
                    
                    lista.add(item);
                }
            }
            // An empty list means no product qualifies, while null below means an error, so
            // callers have to handle both.
            return lista;
        } catch (Exception e) {
            VeloLog.logErro("Erro ao carregar desconto por quantidade", e);
            e.printStackTrace();
            return null;
        }
    }
    
    
    /**
     * Counts non-cancelled sales of the current empresa whose NFC-e is flagged as contingency with
     * codStatus 0. The WHERE on vns columns excludes sales without a vendanfce row, so the LEFT
     * JOIN acts as an inner join. SQL errors are rethrown unchecked.
     */
    public static int VerificaCuponsEmContingencia(){
        int ret = 0;
        
        String strSql = "   SELECT "
                + "      COUNT(v.vendaId) as numCupom "
                + " FROM "
                + "     venda v "
                + " LEFT JOIN "
                + "     vendanfce vns ON vns.vendaUnicoId = v.vendaUnicoId "
                + " WHERE "
                + "     v.elevaEmpresaId = ? "
                + " AND "
                + "     vns.isContigencia = 1 "
                + "AND "
                + "     vns.codStatus = 0 "
                + "AND "
                + "     v.isCancelado = 0";
        
        try (Connection con = ConexaoManager.getConnexaoLocal();
                PreparedStatement ps = con.prepareStatement(strSql);
        ) {            
            ps.setInt(1, Global.elevaEmpresa.getEmpresaId());
            LOGGER.info(ps);
            
            try(ResultSet rs = ps.executeQuery()){
                if(rs.next()){
                    ret = rs.getInt("numCupom");
                }
            }
            return ret;
        }catch(SQLException e){
            VeloLog.logErro("Erro ao verificar cupons em contingência", e);
            throw new RuntimeException(e);
        }   
    }
    
    /**
     * Lists the current empresa's sales whose NFC-e codStatus is in the fixed list below, newest
     * first, mapped into Venda like listar but without seller, payment-form or isNfe fields. Here
     * isSituacao 1 is labelled without checking isNfe, and SQL errors are rethrown without
     * logging.
     */
    public static List<Venda> listarDuplicidades(){
        String strSql = "   SELECT "
                + "     v.vendaId, "
                + "     v.vendaUnicoId, "
                + "     DATE_FORMAT(v.dataInicio,'%d/%m/%Y') as dataInicio, "
                + "     v.horaInicio, "
                + "     v.horaInicio, "
                + "     IFNULL(v.valorTotalVenda,0) as valorTotalVenda, "
                + "     IFNULL(v.descontoTotalVenda,0) as descontoTotalVenda, "
                + "     IFNULL(v.acrescimoTotalVenda,0) as acrescimoTotalVenda, "
                + "     v.numeroItens, "
                + "     v.nomeRazaoSocial, "
                + "     vns.codStatus, "
                + "     v.isCancelado, "
                + "	v.pessoaId, "
                + "	v.isSituacao, "
                + "     eu.nomeUsuario,\t"
                + "v.elevaEmpresaId, "
                + "     v.dataFim, "
                + "     v.horaFim, "
                + "     CASE "
                + "         WHEN isSituacao = 1 THEN 'Sem documento Fiscal' "
                + "         WHEN isSituacao = 2 THEN IF(vns.codStatus = 0, 'NFC-e contingência',IF(vns.codStatus >= 6000, 'SAT','NFC-e')) "
                + "         WHEN isSituacao = 3 THEN 'NF-e' "
                + "         ELSE 'Não finalizada' "
                + "     END AS situacao, "
                + "    IF(v.isSituacao > 0, 1, 0) as isFinalizado, "
                + "    IF(v.isCancelado = 1, 'Cancelado', "
                + "        IFNULL(CONCAT(vns.codStatus,'-',vns.motivoStatus), '')) as status, "
                + "    IFNULL(vns.isContigencia,0) as isContigencia, "
                + "     IFNULL(vns.nNF,0) as nNF, "
                + "     IFNULL(vns.serie,0) as serie, "
                + "     v.caixaAberturaUnicoId, "
                + "     IFNULL(v.pessoaEnderecoId,0) as pessoaEnderecoId, "
                + "     IFNULL(v.cpfCnpj,'') as cpfCnpj, "
                + "     IFNULL(v.cep,'') as cep, "
                + "     IFNULL(v.logradouro,'') as logradouro, "
                + "     IFNULL(v.numero,'') as numero, "
                + "     IFNULL(v.bairro,'') as bairro, "
                + "     IFNULL(v.complemento,'') as complemento, "
                + "     IFNULL(v.referencia,'') as referencia, "
                + "     IFNULL(v.cidade,'') as cidade,"
                + "    IFNULL(v.codigoIbge,'0') as codigoIbge,"
                + "    IFNULL(v.estado,'') as estado, "
                + "     IFNULL(v.pais,'') as pais, "
                + "     IFNULL(v.codigoIbgePais,'0') as codigoIbgePais, "
                + "     IFNULL(v.cnhIe,'') as cnhIe, "
                + "     v.nomeRazaoSocial "
                + " FROM "
                + "     venda v  "
                + " INNER JOIN "
                + "     elevausuario eu ON eu.elevaUsuarioId = v.elevaUsuarioId "
                + " LEFT JOIN "
                + "     vendanfce vns ON vns.vendaUnicoId = v.vendaUnicoId "
                + " WHERE "
                + "     v.elevaEmpresaId = ? "
                + " AND "
                + "     vns.codStatus IN(539, 204, 216, 236, 253, 455, 494, 502, 522, 524, 562) "
                + " ORDER BY "
                + "	v.dataInicio DESC, v.horaInicio DESC";
        
        
        List<Venda> lista = new ArrayList<>();
        
         try (Connection con = ConexaoManager.getConnexaoLocal(); 
                PreparedStatement ps = con.prepareStatement(strSql); 
        ){           
            ps.setInt(1, Global.elevaEmpresa.getEmpresaId());
            
            try(ResultSet rs = ps.executeQuery()){
                while (rs.next()) {
                    Venda venda = new Venda(rs.getString("vendaUnicoId"), rs.getString("nomeRazaoSocial"), rs.getInt("pessoaId"), rs.getInt("isSituacao"));
                    venda.setVendaId(rs.getInt("vendaId"));
                    venda.setDataInicio(rs.getString("dataInicio"));
                    venda.setHoraInicio(rs.getString("horaInicio"));                    
                    venda.setValorTotalVenda(rs.getBigDecimal("valorTotalVenda"));
                    venda.setDescontoTotalVenda(rs.getBigDecimal("descontoTotalVenda"));
                    venda.setAcrescimoTotalVenda(rs.getBigDecimal("acrescimoTotalVenda"));
                    venda.setSituacao(rs.getString("situacao"));
                    venda.setFinalizado(rs.getInt("isFinalizado") == 1);
                    venda.setElevaEmpresaId(rs.getInt("elevaEmpresaId"));
                    venda.setStatus(rs.getString("status"));
                    venda.setCodStatus(rs.getInt("codStatus"));
                    venda.setVendaNFCe(new VendaNFCe(rs.getInt("isContigencia"), VendaNFCe.Modelo.NFCE, rs.getInt("nNF"), rs.getInt("serie")));
                    venda.setIsCancelado(rs.getInt("isCancelado"));
                    venda.setCaixaAberturaUnicoId(rs.getString("caixaAberturaUnicoId"));
                    venda.setOperador(rs.getString("nomeUsuario"));
                    venda.setNumeroItens(rs.getInt("numeroItens"));
                    venda.setDataFim(rs.getString("dataFim"));
                    venda.setHoraFim(rs.getString("horaFim"));                    
                    venda.setCliente(new Pessoa(rs.getInt("pessoaId"), rs.getString("nomeRazaoSocial")));
                    
                    venda.getCliente().setEndereco(new Endereco(
                            rs.getInt("pessoaEnderecoId"),
                            new Pais(rs.getString("pais"), rs.getInt("codigoIbgePais")),
                            new Estado(rs.getString("estado")),
                            new Municipio(rs.getString("cidade"), rs.getInt("codigoIbge")),
                            rs.getString("bairro"), rs.getString("numero"), rs.getString("cep"), rs.getString("complemento"), rs.getString("logradouro"), rs.getString("referencia")
                    ));
                    venda.getCliente().setCpfCnpj(rs.getString("cpfCnpj"));
                    venda.getCliente().setCnhIe(rs.getString("cnhIe"));
                    lista.add(venda);
                }
            }
            return lista;
        }catch(SQLException e){
            throw new RuntimeException(e);
        } 
    }
    
    /**
     * Returns the sale with the highest vendaId in the table, regardless of empresa, carrying only
     * its key, situation, total and start date formatted as yyyyMMdd in dataInicio. Any exception
     * is printed and, like an empty table, gives null, so the declared SQLException is never
     * thrown.
     */
    public static Venda carregaUltCupomTEF() throws SQLException{ 
        
        String strSql = " SELECT "
                + "     v.*, DATE_FORMAT(v.dataInicio, '%Y%m%d') AS dataFiscalTef "
                + " FROM "
                + "     venda v "
                + " ORDER BY "
                + "     v.vendaId DESC LIMIT 0,1";
        
        try(Connection con = ConexaoManager.getConnexaoLocal();          
            PreparedStatement ps = con.prepareStatement(strSql);                          
        ){            
            //executa
            try(ResultSet rs = ps.executeQuery()){
                if (rs.next()) {
                    Venda ret = new Venda();
                    ret.setVendaUnicoId(rs.getString("vendaUnicoId"));
                    ret.setIsSituacao(rs.getInt("isSituacao"));
                    ret.setValorTotalVenda(rs.getBigDecimal("valorTotalVenda"));
                    ret.setDataInicio(rs.getString("dataFiscalTef"));
                    return ret;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        } 
        return null;
    }
    
    /**
     * Stores the transaction number on the receipt row matched by sale key and numIndice; errors
     * are only printed, so a failed write goes unnoticed by the caller despite the throws clause.
     */
    public static void atualizaNSUSiTEFCupom(String vendaUnicoId, String nsuSitef, int indicePagamento) throws SQLException{ 
        
        String strSql = " UPDATE "
                + "         vendaRecebimento "
                + "     SET "
                + "         numeroTransacao = ? "
                + "     WHERE "
                + "         vendaUnicoId = ? "
                + "     AND "
                + "         numIndice = ? ";
        
        try(Connection con = ConexaoManager.getConnexaoLocal();          
            PreparedStatement ps = con.prepareStatement(strSql);                          
        ){
            ps.setString(1, nsuSitef);
            ps.setString(2, vendaUnicoId);
            ps.setInt(3, indicePagamento);
            
            LOGGER.info(ps);
            //executa
            ps.execute();
        }catch(Exception e){
            e.printStackTrace();
        } 
    }
    
    /**
     * Writes the cpfCnpj held by venda's cliente, "" when that is null, onto the row matched by
     * vendaUnicoId. SQL errors are logged and rethrown; anything else, such as a null cliente, is
     * logged and returns false.
     */
    public static boolean atualizaVendaCpfCnpj(Venda venda, String cpfCnpj) throws SQLException{
        
        String strSql = " UPDATE "
                + "		venda "
                + "	SET  "
                + "		cpfCnpj = ? "
                + "	WHERE  "
                + "		vendaUnicoId = ?;";
                
        try (Connection con = ConexaoManager.getConnexaoLocal(); 
                PreparedStatement ps = con.prepareStatement(strSql);                          
        ) {
            //adiciona os parametros            
            ps.setString(1, venda.getCliente().getCpfCnpj() != null ? venda.getCliente().getCpfCnpj() : "");            
            ps.setString(2, venda.getVendaUnicoId());
            LOGGER.info(ps);
            //executa
            ps.executeUpdate();
            return true;
        } catch (SQLException se) {
            VeloLog.logErro("Erro ao atualizar a venda", se);
            throw se;
        }catch(Exception ex){
            VeloLog.logErro("Erro ao atualizar a venda", ex);
            ex.printStackTrace();
            return false;
        }
    }
    
    /**
     * Marks one serial as sold by setting isSituacao to 1; returns true even when the id matched
     * nothing.
     */
    public static boolean lancaSerialVendido(int produtoSerialId) throws SQLException{
        
        String strSql = " UPDATE "
                + "		produtoSerial "
                + "	SET  "
                + "		isSituacao = 1 "
                + "	WHERE  "
                + "		produtoSerialId = ?;";
                
        try (Connection con = ConexaoManager.getConnexaoLocal(); 
                PreparedStatement ps = con.prepareStatement(strSql);                          
        ) {
            //adiciona os parametros            
            ps.setInt(1, produtoSerialId);
            LOGGER.info(ps);
            //executa
            ps.executeUpdate();
            return true;
        } catch (SQLException se) {
            VeloLog.logErro("Erro ao atualizar a venda", se);
            throw se;
        }catch(Exception ex){
            VeloLog.logErro("Erro ao atualizar a venda", ex);
            ex.printStackTrace();
            return false;
        }
    }
    
    /**
     * Sets isSituacao back to 0 for every serial referenced by any item of the sale, cancelled
     * items included, undoing lancaSerialVendido for the whole sale.
     */
    public static boolean retornaSeriaisVendaCancelada(Venda venda) throws SQLException{
        
        String strSql = " UPDATE "
                + "		produtoSerial "
                + "	SET  "
                + "		isSituacao = 0 "
                + "	WHERE  "
                + "		produtoSerialId IN(SELECT produtoSerialId FROM vendaProduto WHERE vendaUnicoId = ?);";
                
        try (Connection con = ConexaoManager.getConnexaoLocal(); 
                PreparedStatement ps = con.prepareStatement(strSql);                          
        ) {
            //adiciona os parametros            
            ps.setString(1, venda.getVendaUnicoId());
            LOGGER.info(ps);
            //executa
            ps.executeUpdate();
            return true;
        } catch (SQLException se) {
            VeloLog.logErro("Erro ao atualizar a venda", se);
            throw se;
        }catch(Exception ex){
            VeloLog.logErro("Erro ao atualizar a venda", ex);
            ex.printStackTrace();
            return false;
        }
    }
    
    /**
     * Zeroes vFrete on the row only; a Venda object still holding freight puts it back on the next
     * atualizaVenda, which writes getFreteTotalVenda() into vFrete and into the total. Errors are
     * logged and swallowed.
     */
    public static void limpaFrete(String vendaUnicoId){
        
        String strSql = " UPDATE "
                + "		venda "
                + "	SET  "
                + "		vFrete = 0 "
                + "	WHERE  "
                + "		vendaUnicoId = ?;";
                
        try (Connection con = ConexaoManager.getConnexaoLocal(); 
                PreparedStatement ps = con.prepareStatement(strSql);                          
        ) {
            //adiciona os parametros            
            ps.setString(1, vendaUnicoId);
            LOGGER.info(ps);
            //executa
            ps.executeUpdate();
        } catch (SQLException se) {
            VeloLog.logErro("Erro ao remover frete da venda", se);            
        }catch(Exception ex){
            VeloLog.logErro("Erro ao remover frete da venda", ex);
            ex.printStackTrace();            
        }
    }
}
