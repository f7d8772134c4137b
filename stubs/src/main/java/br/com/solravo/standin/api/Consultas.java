// Stand-in for the public look-up services the PDV calls besides the maker's API, which cannot be had here:
// viaCEP (EnderecoDAO.pesquisaViaCep, DataSource.urlViaCep), the IBGE localities API (EnderecoDAO.pesquisaMunicipiosIBGE,
// DataSource.urlIbge) and cnpj.ws (UtilService.consultarCNPJ, DataSource.urlCnpjWs). Answered from this machine's
// databases: the CEPs and municipalities of the shared schema `cep` (tables cep.cep and cep.municipio, created empty:
// a test or a person adds the rows) and the companies and people of the back-office base_<veloId>.
package br.com.solravo.standin.api;

import br.com.solravo.standin.api.ApiStandIn.Chamada;
import br.com.solravo.standin.api.ApiStandIn.Erro;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Consultas {

    private final Loja loja;
    private final ObjectMapper mapper;

    Consultas(Loja loja, ObjectMapper mapper) {
        this.loja = loja;
        this.mapper = mapper;
    }

    /** Trata a chamada, ou devolve null se o caminho não é destes serviços. */
    Object rotear(Chamada c, int veloId) throws Exception {
        if (!c.metodo.equals("GET")) {
            return null;
        }
        String[] p = c.caminho.split("/");
        if (p.length == 3 && p[0].equals("ws") && p[2].equals("json")) {                 // viaCEP: ws/{cep}/json/
            return cep(p[1]);
        }
        if (c.caminho.matches("api/v1/localidades/estados/[^/]+/municipios")) {         // IBGE
            return municipios(p[4]);
        }
        if (p.length == 2 && p[0].equals("cnpj")) {                                      // cnpj.ws: cnpj/{cnpj}
            return cnpj(veloId, p[1]);
        }
        return null;
    }

    /** Endereço do CEP como o viaCEP o devolve: 400 se não tem 8 dígitos, {"erro": true} se não existe. */
    private Map<String, Object> cep(String cep) throws Exception {
        if (!cep.matches("\\d{8}")) {
            throw new Erro(400, "CEP inválido");
        }
        try (Connection con = loja.cep()) {
            Map<String, Object> e = Sql.primeira(con, "SELECT CONCAT(LEFT(c.cep, 5), '-', RIGHT(c.cep, 3)) AS cep, c.logradouro,"
                    + " IFNULL(c.complemento, '') AS complemento, c.bairro, m.municipio AS localidade, m.uf,"
                    + " CAST(m.codigoIbge AS CHAR) AS ibge FROM cep c JOIN municipio m ON m.codigoIbge = c.codigoIbge WHERE c.cep = ?", cep);
            return e != null ? e : Map.of("erro", true);
        }
    }

    /** Municípios do estado (código IBGE ou sigla), por nome: id e nome, como a API de localidades do IBGE. */
    private List<Map<String, Object>> municipios(String estado) throws Exception {
        try (Connection con = loja.cep()) {
            return Sql.consultar(con, "SELECT codigoIbge AS id, municipio AS nome FROM municipio"
                    + " WHERE CAST(codigoIbge DIV 100000 AS CHAR) = ? OR uf = ? ORDER BY municipio", estado, estado.toUpperCase());
        }
    }

    /**
     * Empresa ou pessoa jurídica da retaguarda com o CNPJ (só dígitos), na forma do cnpj.ws: razão social e o
     * estabelecimento com o nome fantasia e a inscrição estadual; 404 se ninguém tem esse CNPJ.
     */
    private ObjectNode cnpj(int veloId, String cnpj) throws Exception {
        String digitos = cnpj.replaceAll("\\D", "");
        if (digitos.length() != 14) {
            throw new Erro(400, "CNPJ inválido");
        }
        Map<String, Object> e;
        try (Connection con = loja.base(veloId)) {
            String soDigitos = "REPLACE(REPLACE(REPLACE(%s, '.', ''), '/', ''), '-', '') = ?";
            e = Sql.primeira(con, "SELECT razaoSocial, nomeFantasia, ie, uf FROM elevaempresa WHERE "
                    + String.format(soDigitos, "cnpj"), digitos);
            if (e == null) {
                e = Sql.primeira(con, "SELECT nomeRazaoSocial AS razaoSocial, apelidoFantasia AS nomeFantasia, cnhIe AS ie,"
                        + " estado AS uf FROM pessoa WHERE " + String.format(soDigitos, "cpfCnpj"), digitos);
            }
        }
        if (e == null) {
            throw new Erro(404, "CNPJ não encontrado");
        }
        ObjectNode r = mapper.createObjectNode();
        r.put("razao_social", (String) e.get("razaoSocial"));
        ObjectNode estabelecimento = r.putObject("estabelecimento");
        estabelecimento.put("cnpj", digitos);
        estabelecimento.put("nome_fantasia", (String) e.get("nomeFantasia"));
        String ie = (String) e.get("ie");
        if (ie != null && ie.matches(".*\\d.*")) {
            Map<String, Object> inscricao = new LinkedHashMap<>();
            inscricao.put("inscricao_estadual", ie);
            inscricao.put("ativo", true);
            inscricao.put("estado", Map.of("sigla", e.get("uf") == null ? "" : e.get("uf")));
            estabelecimento.putArray("inscricoes_estaduais").add(mapper.valueToTree(inscricao));
        } else {
            estabelecimento.putArray("inscricoes_estaduais");
        }
        return r;
    }
}
