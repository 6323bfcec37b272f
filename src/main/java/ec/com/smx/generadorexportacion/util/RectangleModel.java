/*
 * Holds a width and height as BigDecimal and computes their product as the area, with constructors
 * for zero, BigDecimal or float sizes.
 */
package ec.com.smx.generadorexportacion.util;

import java.math.BigDecimal;

public class RectangleModel {
	
	private BigDecimal sizeWidth;
	private BigDecimal sizeHeight;
	
	public RectangleModel() {
		sizeWidth = BigDecimal.ZERO;
		sizeHeight = BigDecimal.ZERO;
	}

	public RectangleModel(BigDecimal base, BigDecimal altura) {
		this.sizeWidth = base;
		this.sizeHeight = altura;
	}

	public RectangleModel(float base, float altura) {
		// Float.toString gives the shortest decimal for the float, so 0.1f becomes 0.1 rather than
		// its long exact binary value.
		this.sizeWidth = new BigDecimal(Float.toString(base));
		this.sizeHeight = new BigDecimal(Float.toString(altura));
	}
	
	public BigDecimal getSizeWidth() {
		return sizeWidth;
	}

	public void setSizeWidth(BigDecimal base) {
		this.sizeWidth = base;
	}

	public BigDecimal getSizeHeight() {
		return sizeHeight;
	}

	public void setSizeHeight(BigDecimal altura) {
		this.sizeHeight = altura;
	}
	
	public BigDecimal getArea() {
		// Scales add: 1.5 × 2.0 gives 3.00.
		return sizeWidth.multiply(sizeHeight);
	}
	
	@Override
	public String toString() { 
		return "Base: "+sizeWidth+" Altura:" + sizeHeight;
	}

}
