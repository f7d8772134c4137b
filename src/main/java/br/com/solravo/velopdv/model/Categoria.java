/*
 * Plain data holder for a category in a tree. Each instance carries its own id, its parent's id, a
 * level, a sort order and a children indicator, and toString marks entries without children.
 * Nothing here checks the hierarchy; fields are only set and read through accessors.
 */
package br.com.solravo.velopdv.model;

/**
 * Classe que representa o objeto Categoria
 */
public class Categoria {

	private int categoriaId;
	private String categoria;
	private int categoriaPaiId;
	private int agrupadorDreId;
	private String categoriaCompletoId;
	private int nivel;
	private int isTipo;
	private int existeFilho;
	private int ordem;
	
	public int getCategoriaId() {
		return categoriaId;
	}
	public void setCategoriaId(int categoriaId) {
		this.categoriaId = categoriaId;
	}
	public String getCategoria() {
		return categoria;
	}
	public void setCategoria(String categoria) {
		this.categoria = categoria;
	}
	public int getCategoriaPaiId() {
		return categoriaPaiId;
	}
	public void setCategoriaPaiId(int categoriaPaiId) {
		this.categoriaPaiId = categoriaPaiId;
	}
	public int getAgrupadorDreId() {
		return agrupadorDreId;
	}
	public void setAgrupadorDreId(int agrupadorDreId) {
		this.agrupadorDreId = agrupadorDreId;
	}
	public String getCategoriaCompletoId() {
		return categoriaCompletoId;
	}
	public void setCategoriaCompletoId(String categoriaCompletoId) {
		this.categoriaCompletoId = categoriaCompletoId;
	}
	public int getNivel() {
		return nivel;
	}
	public void setNivel(int nivel) {
		this.nivel = nivel;
	}
	public int getIsTipo() {
		return isTipo;
	}
	public void setIsTipo(int isTipo) {
		this.isTipo = isTipo;
	}
	public int getExisteFilho() {
		return existeFilho;
	}
	public void setExisteFilho(int existeFilho) {
		this.existeFilho = existeFilho;
	}
	public int getOrdem() {
		return ordem;
	}
	public void setOrdem(int ordem) {
		this.ordem = ordem;
	}
	
	@Override
	public String toString() {
		// Any positive existeFilho prints the bare name, while 0 or a negative value adds the " ->
		// " prefix. For example, categoria "Vendas" with existeFilho 0 gives " -> Vendas", and a
		// null categoria gives " -> null".
		if(existeFilho > 0) {
			return categoria;
		}else {
			return " -> " + categoria;
		}
	}
}
