/*
 * Fetches the reseller's visual customization from the PDV API and writes it into the LAYOUT
 * section of VELO.INI. Nothing is written when the INI file is missing or no customization came
 * back. When customization is on, the colors are stored and each image URL is downloaded into
 * imgs/, with the returned name saved; an empty URL clears that key. When it is off, the color and
 * LOGO keys are cleared and IS_CUSTOM is set to 0.
 */
package br.com.solravo.velopdv.api.service;

import br.com.solravo.velopdv.conf.DataSource;
import br.com.solravo.velopdv.dao.ElevaEmpresaDAO;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.CustomizacaoRevenda;
import br.com.solravo.velopdv.util.IniFiles;

import kong.unirest.GenericType;
import kong.unirest.HttpResponse;
import kong.unirest.Unirest;

public class CustomizacaoService {

	public static void aplicaCustomizacao() {
		CustomizacaoRevenda custom = getCustomizacaoRevenda();
		IniFiles ini = new IniFiles("VELO.INI");
	
		if(ini.exists() && custom != null) {

			// Any non-zero value counts as enabled.
			if(custom.getIsCustomizacao() != 0) {
				ini.setInt("LAYOUT", "TIPO_COR", custom.getTipoCor());
				ini.setInt("LAYOUT", "COR_1", custom.getCor1());
				ini.setInt("LAYOUT", "COR_2", custom.getCor2());
				ini.setInt("LAYOUT", "COR_3", custom.getCor3());
				// "".equals treats a null URL as non-empty, so a null value still reaches the
				// download call.
				if (!"".equals(custom.getUrlImagem())) {

					String nomeImagem = ElevaEmpresaDAO.downloadImagemUrl(custom.getUrlImagem(), "imgs/");

					ini.setString("LAYOUT","LOGO", nomeImagem);
				}else {
					ini.setString("LAYOUT", "LOGO", "");

				}
				if (!"".equals(custom.getLogoLogin())) {
					String nomeLogoLogin = ElevaEmpresaDAO.downloadImagemUrl(custom.getLogoLogin(), "imgs/");

					ini.setString("LAYOUT","LOGO_LOGIN", nomeLogoLogin);
				}else {
					ini.setString("LAYOUT", "LOGO_LOGIN", "");

				}
				if (!"".equals(custom.getFavIcon())) {
					String favIcon = ElevaEmpresaDAO.downloadImagemUrl(custom.getFavIcon(), "imgs/");

					ini.setString("LAYOUT","FAV_ICON", favIcon);
				}else {
					ini.setString("LAYOUT", "FAV_ICON", "");

				}
				ini.setString("LAYOUT", "IS_CUSTOM", "1");


			}else {
				// This branch leaves LOGO_LOGIN and FAV_ICON untouched, so values written by an
				// earlier customization stay in the file.
				ini.setString("LAYOUT", "TIPO_COR", "");
				ini.setString("LAYOUT", "COR_1", "");
				ini.setString("LAYOUT", "COR_2", "");
				ini.setString("LAYOUT", "COR_3", "");
				ini.setString("LAYOUT", "LOGO", "");
				ini.setString("LAYOUT", "IS_CUSTOM", "0");
			}

			


		}
	}
	
	/**
	 * The body is null when parsing fails, which aplicaCustomizacao treats the same as no
	 * customization.
	 */
	public static CustomizacaoRevenda getCustomizacaoRevenda() {

		HttpResponse<CustomizacaoRevenda> response = Unirest.get(DataSource.urlPDVAPI + "verificaCustomizacao")
				.header("Content-Type", "application/json").queryString("veloId", Global.veloIdCrypt)
				.asObject(new GenericType<CustomizacaoRevenda>() {
				});
		return response.getBody();
	}
}
