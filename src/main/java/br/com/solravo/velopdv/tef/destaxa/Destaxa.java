package br.com.solravo.velopdv.tef.destaxa;

import java.util.Arrays;
import java.util.Objects;

/**
 * Chama os 4 metodos da DLL do Destaxa, cuidando dos buffers de resultado
 * (2 posicoes) e de saida (ate 99000 bytes).
 */
public class Destaxa {

	private byte[] result = new byte[2];
	private byte[] output = new byte[99000];
	private int[] outputSize = new int[1];

	/**
	 * Inicializa o client do Destaxa. A resposta traz apenas o codigo.
	 */
	public DestaxaResult iniciaClientDestaxa(String inputParams) {
		Objects.requireNonNull(inputParams, "inputParams não pode ser nulo");
		Arrays.fill(result, (byte) 0x30);
		byte[] input = inputParams.getBytes();
		DestaxaApi.API.iniciaClientDestaxa(result, input, input.length);
		
		return new DestaxaResult(new String(result), "");
	}

	/**
	 * Abre a operacao informada com os parametros de entrada (podem ser nulos).
	 */
	public DestaxaResult iniciaTransacaoDestaxa(String transactionCode, String inputParams) {
		Objects.requireNonNull(transactionCode, "transactionCode não pode ser nulo");
		Arrays.fill(result, (byte) 0x30);
		outputSize[0] = output.length;

		byte[] input = (inputParams == null) ? null : inputParams.getBytes();
		int inputSize = (input == null) ? 0 : input.length;

		DestaxaApi.API.iniciaTransacaoDestaxa(result, transactionCode.getBytes(), input, inputSize, output, outputSize);
		
		System.out.println("INICIA TRANSACAO DESTAXA --------------");
		return new DestaxaResult(new String(result), new String(output, 0, outputSize[0]));
	}

	/**
	 * Continua a transacao em andamento. Usa buffers novos a cada chamada.
	 */
	public DestaxaResult continuaTransacaoDestaxa(String inputParams) {

		byte[] result = novoResult();
		byte[] output = new byte[99000];
		int[] outputSize = { output.length };

		byte[] input = (inputParams == null) ? null : inputParams.getBytes();
		int inputSize = (input == null) ? 0 : input.length;
		DestaxaApi.API.continuaTransacaoDestaxa(result, input, inputSize, output, outputSize);

		String code = new String(result);

		System.out.println("CONTINUA TRANSACAO DESTAXA --------------");
		return new DestaxaResult(code, lerSaida(code, output, outputSize));
	}

	/**
	 * Finaliza a transacao com o codigo informado (0 confirma, 9 cancela).
	 */
	public DestaxaResult finalizaTransacaoDestaxa(int code) {
		Arrays.fill(result, (byte) 0x30);
		DestaxaApi.API.finalizaTransacaoDestaxa(result, code);

		System.out.println("FINALIZA TRANSACAO DESTAXA --------------");
		return new DestaxaResult(new String(result), "");
	}

	private static byte[] novoResult() {
		byte[] r = new byte[2];
		Arrays.fill(r, (byte) 0x30);
		return r;
	}

	/**
	 * Le a saida ate o primeiro byte zero, apenas para os codigos 99 e 00.
	 */
	private static String lerSaida(String code, byte[] output, int[] outputSize) {
		if (!"99".equals(code) && !"00".equals(code))
			return "";

		int saida = outputSize[0];
		if (saida <= 0 || saida > output.length)
			return "";

		int fim = 0;
		while (fim < saida && output[fim] != 0x00)
			fim++;
		return (fim == 0) ? "" : new String(output, 0, fim).trim();

	}
}
