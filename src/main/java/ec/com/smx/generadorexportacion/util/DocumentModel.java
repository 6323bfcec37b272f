/*
 * Holds the page setup for a generated document: a page format and four margins (left, right, top,
 * bottom). Each constructor fills in whatever it is not given with defaults: format A4 and margins
 * of zero. The four-argument margin constructor keeps A4, the format-only constructor zeroes the
 * margins, and the five-argument constructor applies no defaults. Margins are boxed Floats, so any
 * of them, like the format, can be set to null through the constructors or setters.
 */
package ec.com.smx.generadorexportacion.util;

import ec.com.smx.generadorexportacion.enumeracion.PageFormatEnum;

public class DocumentModel {
	private PageFormatEnum pageFormatEnum;
	private Float left;
	private Float right;
	private Float top;
	private Float bottom;
	
	/**
	 * No-argument form: after construction the format is A4 and all four margins are 0.0f.
	 */
	public DocumentModel() {
		this.initDefaultValues();
	}
	
	private void initDefaultValues() {
		this.initDefaultValueFormat();
		this.initDefaultValueMargin();
	}
	
	private void initDefaultValueFormat(){
		this.setPageFormatEnum(PageFormatEnum.A4);
	}
	
	private void initDefaultValueMargin(){
		this.left = new Float(0);
		this.right = new Float(0);
		this.top = new Float(0);
		this.bottom = new Float(0);
	}
	
	/**
	 * The format is stored as passed, including null. Only the margins get defaults, so new
	 * DocumentModel(X) has format X and four zero margins.
	 */
	public DocumentModel(PageFormatEnum pageFormatEnum){
		this.pageFormatEnum = pageFormatEnum;
		this.initDefaultValueMargin();
	}

	public DocumentModel(Float left, Float right, Float top, Float bottom){
		this.initDefaultValueFormat();
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
	}
	
	/**
	 * Applies no defaults, so any null argument stays null.
	 */
	public DocumentModel(PageFormatEnum pageFormatEnum, Float left, Float right, Float top, Float bottom) {
		this.pageFormatEnum = pageFormatEnum;
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
	}

	public PageFormatEnum getPageFormatEnum() {
		return pageFormatEnum;
	}
	public void setPageFormatEnum(PageFormatEnum pageFormatEnum) {
		this.pageFormatEnum = pageFormatEnum;
	}
	public Float getLeft() {
		return left;
	}
	public void setLeft(Float left) {
		this.left = left;
	}
	public Float getRight() {
		return right;
	}
	public void setRight(Float right) {
		this.right = right;
	}
	public Float getTop() {
		return top;
	}
	public void setTop(Float top) {
		this.top = top;
	}
	public Float getBottom() {
		return bottom;
	}
	public void setBottom(Float bottom) {
		this.bottom = bottom;
	}
}
