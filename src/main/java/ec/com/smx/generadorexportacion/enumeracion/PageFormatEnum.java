/*
 * Lists four page formats, each carrying an integer equal to its one-based position.
 */
package ec.com.smx.generadorexportacion.enumeracion;

public enum PageFormatEnum
{ 
	A1 (1), 
	A2 (2), 
	A3 (3), 
	A4 (4);
	
	private int pageFormatOrdinal; 
	
	private PageFormatEnum (int ordinal)
	{
		this.pageFormatOrdinal = ordinal;
	}

	public int getPageFormatOrdinal() 
	{
		return pageFormatOrdinal;
	} 
}
