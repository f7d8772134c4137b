package br.com.solravo.velopdv.tef.destaxa;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class DestaxaResult {

	private final String code;
	private final String data;
	private final Map<String, String> dataList;

	/**
	 * @param code codigo de retorno da chamada
	 * @param data saida da chamada, no formato "chave=valor;"
	 */
	DestaxaResult(String code, String data) {
		Objects.requireNonNull(code, "code não pode ser nulo");
		Objects.requireNonNull(data, "data não pode ser nulo");
		this.dataList = new HashMap<>();

		this.code = code;
		this.data = data;
		this.makeParamList();
	}

	/**
	 * Codigo de retorno da chamada
	 * @return em forma de string
	 */
	public String getCode() {
		return code;
	}

	/**
	 * Saida da chamada
	 * @return em forma de string
	 */
	public String getData() {
		return data;
	}

	/**
	 * Saida da chamada separada em chave e valor
	 * @return em forma de mapa
	 */
	public Map<String, String> getList() {
		return dataList;
	}

	private void makeParamList() {
		if (data == null || data.trim().isEmpty())
            return;
		for (String param : data.split(";")) {
			String[] keyValue = param.split("=");
			if (keyValue.length < 2) {
				// Parametro sem valor
				if (!keyValue[0].trim().isEmpty())
					dataList.put(keyValue[0].trim(), "");
				continue;
			}
			if (keyValue.length != 2) {
				keyValue[1] = String.join("=", Arrays.copyOfRange(keyValue, 1, keyValue.length));
			}
			dataList.put(keyValue[0].trim(), keyValue[1].trim());
		}
	}
}
