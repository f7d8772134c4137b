/*
 * Shared by the Java stand-ins of the card-payment SDKs (SiTef JCliSiTefI, PayGo LibFunctions, Scope): what their
 * host and the customer at the PIN pad would give them. An approved transaction that was neither confirmed nor
 * undone is kept, as the host keeps it, in a file of the working folder (one per SDK), so that after a restart of
 * the PDV the recovery calls still find it. The CPF the customer types on the PIN pad is the file pinpad-cpf.txt of
 * the working folder (a person or a test writes it, before or while the PIN pad asks); a collection takes it.
 */
package br.com.solravo.standin.tef;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public final class Terminal {

	/** The CPF the customer types on the PIN pad. */
	public static final File CPF = new File("pinpad-cpf.txt");

	private Terminal() {
	}

	/** The transactions kept in {@code arquivo}; none when it is absent. */
	@SuppressWarnings("unchecked")
	public static <T> List<T> pendentes(String arquivo) {
		if (!new File(arquivo).exists()) {
			return new ArrayList<>();
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(arquivo))) {
			return (List<T>) in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException("pending transactions unreadable: " + arquivo, e);
		}
	}

	/** Keeps the pending ones of {@code transacoes} in {@code arquivo}; with none, the file goes. */
	public static <T> void guardar(String arquivo, List<T> transacoes, Predicate<T> pendente) {
		List<T> pendentes = new ArrayList<>();
		for (T t : transacoes) {
			if (pendente.test(t)) {
				pendentes.add(t);
			}
		}
		File f = new File(arquivo);
		if (pendentes.isEmpty()) {
			f.delete();
			return;
		}
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f))) {
			out.writeObject(pendentes);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * The digits the customer typed, if he typed between {@code minimo} and {@code maximo} of them: they are taken
	 * (the file goes). Otherwise null, after a short wait (the PIN pad is still waiting for the keys).
	 */
	public static String digitado(int minimo, int maximo) {
		try {
			if (CPF.exists()) {
				String digitos = new String(Files.readAllBytes(CPF.toPath()), StandardCharsets.UTF_8).replaceAll("\\D", "");
				if (digitos.length() >= minimo && digitos.length() <= maximo && CPF.delete()) {
					return digitos;
				}
			}
			Thread.sleep(500);
			return null;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		}
	}
}
