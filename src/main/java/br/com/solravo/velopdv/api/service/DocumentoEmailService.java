package br.com.solravo.velopdv.api.service;

import br.com.solravo.velopdv.api.http.VeloHttpClient;
import br.com.solravo.velopdv.api.http.VeloHttpResponse;
import br.com.solravo.velopdv.api.request.DocumentoEmailRequest;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.Venda;
import br.com.solravo.velopdv.model.dfe.VendaNFCe;

import java.awt.Color;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Envio da NFC-e/NF-e por e-mail pela API do PDV (o e-mail sai da API, com a
 * DANFE em PDF e o XML). Devolve {@code null} em sucesso ou a mensagem a exibir.
 */
public class DocumentoEmailService {

    private DocumentoEmailService() {
    }

    public static String enviarNFCe(String vendaUnicoId, VendaNFCe vendaNFCe, Venda venda, String email, byte[] pdf) {
        return enviar("enviarEmailNFCe", "NFC-e", vendaUnicoId, vendaNFCe, venda, email, pdf);
    }

    public static String enviarNFe(String vendaUnicoId, VendaNFCe vendaNFe, Venda venda, String email, byte[] pdf) {
        return enviar("enviarEmailNFe", "NF-e", vendaUnicoId, vendaNFe, venda, email, pdf);
    }

    private static String enviar(String endpoint, String modelo, String vendaUnicoId, VendaNFCe documento,
            Venda venda, String email, byte[] pdf) {
        try {
            DocumentoEmailRequest request = new DocumentoEmailRequest();
            request.setVendaUnicoId(vendaUnicoId);
            request.setTo(email);
            request.setPdfBase64(Base64.getEncoder().encodeToString(pdf));
            request.setChave(documento.getChNFce());
            request.setNNf(documento.getnNf());
            request.setSerie(Integer.toString(documento.getSerie()));
            request.setCodStatus(documento.getCodStatus());
            request.setDhEmi(documento.getDhEmi());
            if (venda != null) {
                request.setNomeCliente(venda.getCliente() != null ? venda.getCliente().getNomeRazaoSocial() : null);
                request.setValorTotal(venda.getValorTotalVenda());
            }
            if (Global.elevaEmpresa != null) {
                request.setNomeEmpresa(Global.elevaEmpresa.getNomeFantasia() != null
                        && !Global.elevaEmpresa.getNomeFantasia().trim().isEmpty()
                        ? Global.elevaEmpresa.getNomeFantasia() : Global.elevaEmpresa.getRazaoSocial());
            }
            request.setCorPrincipal(hex(Global.cor1));
            request.setCorSecundaria(hex(Global.cor2));

            Map<String, String> params = new LinkedHashMap<>();
            params.put("veloId", Global.veloIdCrypt);

            VeloHttpResponse<String> resposta = VeloHttpClient.postWithResponse(endpoint, request, params);
            if (resposta != null && resposta.isSuccess()) {
                return null;
            }
            VeloLog.logErro("Envio da " + modelo + " por e-mail recusado pela API: "
                    + (resposta == null ? "sem resposta" : resposta.getStatusCode() + " " + resposta.getRawBody()));
            return "Não foi possível enviar a " + modelo + " por e-mail.";
        } catch (Exception ex) {
            VeloLog.logErro("Erro ao enviar a " + modelo + " por e-mail", ex);
            return "Não foi possível enviar a " + modelo + " por e-mail.\nVerifique a conexão com a internet.";
        }
    }

    private static String hex(Color cor) {
        return cor == null ? null : String.format("#%06X", cor.getRGB() & 0xFFFFFF);
    }
}
