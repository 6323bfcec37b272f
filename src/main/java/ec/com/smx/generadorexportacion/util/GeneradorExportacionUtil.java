/*
 * Collects static helpers for three jobs: converting and formatting numbers, dates and strings;
 * reading an XML format specification into a FormatoDTO plus cabecera, detalle and total
 * collections of CampoFormatoDTO; and moving values between annotated objects and fixed-width
 * text. procesarFormatoXML first sets the format's attributes and id codes, then calls
 * leerInfoCampo once per campo element; that method copies those codes and derives defaults from
 * the field's data type. Writing a record runs fromObjectToString through invocarGet, then
 * fromDoubleToString or fromDateToString, then getFormatString and getCadenaChar. The two
 * invocarSet overloads go the other way, through quitarCerosInicioCadena and fromStringToDouble.
 * The date helpers pass "yyyy-MM-dd" text to one another, many defaults come from
 * GeneradorExportacionMessages keys, and no mutable state is shared.
 */
package ec.com.smx.generadorexportacion.util;

import ec.com.kruger.utilitario.dao.commons.dto.SearchDTO;
import ec.com.smx.framework.common.logging.LogFramework;
import ec.com.smx.framework.common.util.ClasesUtil;
import ec.com.smx.framework.common.util.Util;
import ec.com.smx.generadorexportacion.anotaciones.Format;
import ec.com.smx.generadorexportacion.anotaciones.FormatClass;
import ec.com.smx.generadorexportacion.dto.CampoFormatoDTO;
import ec.com.smx.generadorexportacion.dto.FormatoDTO;
import ec.com.smx.generadorexportacion.dto.RecepcionDTO;
import ec.com.smx.generadorexportacion.dto.id.FormatoID;
import ec.com.smx.generadorexportacion.exception.GeneradorExportacionException;
import ec.com.smx.generadorexportacion.recurso.GeneradorExportacionMessages;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.persistence.Column;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.type.Type;
import org.springframework.batch.item.file.transform.FieldSet;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Every method is static except stringToGregorianCalendarDate and dateToGregorianCalendar. The
 * only field is the BUFFER constant, so calls need no setup and carry no state from one to the
 * next.
 */
public class GeneradorExportacionUtil{
	/**
	 * Size in bytes of each read from the zip stream in unzip, and also the buffer size of the
	 * BufferedOutputStream that writes the extracted entry.
	 */
	static final int BUFFER = 2048;
	
	/**
	 * Copies the elements into a new array sized from col.size(), in the collection's iteration
	 * order. A null collection throws NullPointerException, and an empty one gives a zero-length
	 * array.
	 */
	public static Object[] collectionToArrayObjets(Collection col) throws Exception{
		Object[] objetos = new Object[col.size()];
		Iterator resultIterator = col.iterator();
		int i=0;
		while(resultIterator.hasNext()){
			objetos[i] = resultIterator.next();
			i++;
		}
		return objetos;
	}
	
	/**
	 * Concatenates par1 and then par2 into a fresh array. A null or empty array adds nothing, so
	 * two nulls give a zero-length array, not null. Example: {a,b} and {c} give {a,b,c}, and null
	 * with {c} gives {c}.
	 */
	public static Object[] joinArray(Object[] par1, Object[] par2) throws Exception{
		int vtam=0;
		int v1=0;
		int v2=0;
		
		if(par1!=null&&par1.length>0){
			v1 = par1.length;
		}
		
		if(par2!=null&&par2.length>0){
			v2 = par2.length;
		}
		
		vtam = v1+v2;
		
		int vconta = 0;
		Object[] resultado = new Object[vtam];
		
		if(v1>0){
			for(int i=0; i<par1.length; i++){
				resultado[vconta] = par1[i];
				vconta++;
			}
		}
		
		if(v2>0){
			for(int j=0; j<par2.length; j++){
				resultado[vconta] = par2[j];
				vconta++;
			}
		}
		
		return resultado;
	}
	
	/**
	 * Casts each element to String; null elements pass through, and any other type throws
	 * ClassCastException. A null or zero-length input returns null rather than an empty array. The
	 * next three methods apply the same rule for Hibernate Type, Long and Integer.
	 */
	public static String[] arrayObjectToArrayString(Object[] params) throws Exception{
		String[] result = null;
		if(params!=null&&params.length>=1){
			result = new String[params.length];
            for (int i=0; i < params.length ; i++){
            	result[i] = (String)params[i];
            }
            return result;
		}
		return null;
	}
	
	public static Type[] arrayObjectToArrayHibernateType(Object[] params) throws Exception{
		Type[] result = null;
		if(params!=null&&params.length>=1){
			result = new Type[params.length];
	        for (int i=0; i < params.length ; i++){
	          result[i] = (Type)params[i];
	        }
	        return result;
		}
		return null;
	}
	
	public static Long[] arrayObjectToArrayLong(Object[] params) throws Exception{
		Long[] result = null;
		if(params!=null&&params.length>=1){
			result = new Long[params.length];
	        for (int i=0; i < params.length ; i++){
	          result[i] = (Long)params[i];
	        }
	        return result;
		}
		return null;
	}
	
	public static Integer[] arrayObjectToArrayInteger(Object[] params) throws Exception{		
		Integer[] result = null;
		if(params!=null&&params.length>=1){
			result = new Integer[params.length];
            for (int i=0; i < params.length ; i++){
            	result[i] = (Integer)params[i];
            }
            return result;
		}
		return null;
	}
	
	/**
	 * Null passes through; otherwise the text is upper-cased with the JVM default locale, as
	 * String.toUpperCase() without a Locale does.
	 */
	public static String toUpperCase(String sparam){
		if(sparam == null){
			return null;
		}
		return sparam.toUpperCase();
	}
	
	/**
	 * token is a regular expression for String.split, so "." or "|" must be escaped. Trailing
	 * empty pieces are dropped, and a null on either side returns null.
	 */
	public static String[] splitString(String str, String token){
		if(str == null){
			return null;
		}
		if(token == null){
			return null;
		}
		return str.split(token);
	}
	
	/**
	 * Joins the pieces from splitString, so every regex match of token disappears. Example:
	 * "1.234.567" with token "\\." gives "1234567". With a null str or token, splitString returns
	 * null, reading its length fails, and the catch rethrows that failure wrapped in a plain
	 * Exception.
	 */
	public static String removeToken(String str, String token)throws Exception{
		String rstr = "";
		try{
			String[] sstr = splitString(str,token);
			for(int i=0; i<sstr.length; i++){
				rstr += sstr[i];
			}
			return rstr;
		}catch(Exception e){
			throw new Exception(e);
		}
	}
	
	/**
	 * Builds the getter name by upper-casing the first letter, so "nombre" is looked up as
	 * getNombre. getMethod finds only public no-argument methods, inherited ones included, so
	 * is-prefixed boolean getters are not found. An empty propiedad throws from substring.
	 */
	public static boolean existePropiedad(Object objeto,String propiedad){
		Class clase = objeto.getClass();
		try{
			clase.getMethod("get"+propiedad.substring(0,1).toUpperCase()+propiedad.substring(1));
			return true;
		}catch(NoSuchMethodException ex){
			return false;
		}
	}
	
	/**
	 * Uses the same getter lookup as existePropiedad and then invokes the getter. A missing
	 * getter, an exception thrown inside it, or an access failure all return null. A null result
	 * therefore cannot distinguish a failed lookup from a getter that returned null.
	 */
	public static Object tomaPropiedad(Object objeto,String propiedad){
		Class clase = objeto.getClass();
		try{
			Method metodo = clase.getMethod("get"+propiedad.substring(0,1).toUpperCase()+propiedad.substring(1));
			return metodo.invoke(objeto);
		}catch(NoSuchMethodException ex){
			return null;
		}catch(InvocationTargetException ex){
			return null;
		}catch(IllegalAccessException ex){
			return null;
		}
	}
	
	/**
	 * Each public no-argument method whose name starts with "get" becomes a property name: the
	 * prefix is dropped and the next letter lower-cased, so getNombreCampo yields "nombreCampo".
	 * getMethods includes methods inherited from Object, so "class" from getClass is also in the
	 * result. The order follows getMethods, which does not define one.
	 */
	public static Collection getPropertiesByObject(Object objeto){
	    Collection result = new ArrayList();
	    Class clase = objeto.getClass();
	    Method[] metodos = clase.getMethods();
	    for( int index = 0; index < metodos.length; index++ ) {
	    	if(metodos[index].getName().startsWith("get")&&metodos[index].getParameterTypes().length==0) {
	    		result.add(metodos[index].getName().substring(3,4).toLowerCase()+metodos[index].getName().substring(4));
	    	}
	    }
	    return result;
}
	
	/**
	 * Produces an implied-decimal string with exactly two fraction digits and no point. Example:
	 * 34.9 stays 34.9 after rounding, formats as "34.9", and its fraction "9" is padded to "90",
	 * giving "3490". 1234.5678 rounds to 1234.57 and gives "123457". A negative value keeps its
	 * sign, so -1.5 gives "-150", and null gives "000".
	 */
	public static String doubleToFormatString(Double val)
		throws Exception{
		
		String str = "000";
		int si = 0;
		
		if (val == null)
			return str;

		val = roundNum(val);
		// The US symbols force '.' as the separator whatever the default locale is. The pattern
		// keeps at least one fraction digit, so the indexOf below finds a point for finite values.
		str = new DecimalFormat("0.0#################", new DecimalFormatSymbols(Locale.US)).format(val);
		
		si = str.indexOf(".");
		
		String strEntero = str;
		String strDecimal = "";
		if (si > 0) {
			strEntero = str.substring(0,si);
			strDecimal = str.substring(si+1,str.length());
			// After roundNum no more than two fraction digits remain, so the cut to two is only a
			// guard; a single digit is padded with "0".
			if (strDecimal.length() < 2)
				strDecimal = strDecimal + "0";
			if (strDecimal.length() > 2)
				strDecimal = strDecimal.substring(0,2);
		}
		return strEntero + strDecimal;
	}
	
	/**
	 * Rounds to two decimals: multiply by 100, apply Math.round (ties go toward positive
	 * infinity), divide back. Example: 1.236 becomes 123.6, then 124, then 1.24. A null val throws
	 * NullPointerException.
	 */
	public static Double roundNum(Double val){
		double dval = val.doubleValue();
        dval *= 100;
        dval = Math.round(dval);
        dval /= 100;
        val = new Double(dval);
        return val;
	}
	
	/**
	 * posDecimal "1" through "9" rounds to that many decimals, using the same scale, round and
	 * unscale steps as the two-decimal overload. Example: 3.14159 with "3" becomes 3141.59, then
	 * 3142, then 3.142. Any other string, including "0" or "10", returns the value unrounded, and
	 * a null posDecimal throws NullPointerException.
	 */
	public static Double roundNum(Double val, String posDecimal){
		double dval = val.doubleValue();
		
		if (posDecimal.equals("1")) {
			dval *= 10;
	        dval = Math.round(dval);
	        dval /= 10;
		} else {
			if (posDecimal.equals("2")) {
				dval *= 100;
		        dval = Math.round(dval);
		        dval /= 100;
			} else {
				if (posDecimal.equals("3")) {
					dval *= 1000;
			        dval = Math.round(dval);
			        dval /= 1000;
				} else {
					if (posDecimal.equals("4")) {
						dval *= 10000;
				        dval = Math.round(dval);
				        dval /= 10000;
					} else {
						if (posDecimal.equals("5")) {
							dval *= 100000;
					        dval = Math.round(dval);
					        dval /= 100000;
						} else {
							if (posDecimal.equals("6")) {
								dval *= 1000000;
						        dval = Math.round(dval);
						        dval /= 1000000;
							} else {
								if (posDecimal.equals("7")) {
									dval *= 10000000;
							        dval = Math.round(dval);
							        dval /= 10000000;
								} else { 
									if (posDecimal.equals("8")) {
										dval *= 100000000;
								        dval = Math.round(dval);
								        dval /= 100000000;
									} else {
										if (posDecimal.equals("9")) {
											dval *= 1000000000;
									        dval = Math.round(dval);
									        dval /= 1000000000;
										}
									}
								}
							}
						}
					}
				}
			}
		}
		
        val = new Double(dval);
        return val;
	}
	
	/**
	 * Cuts str to len when it is longer; otherwise pads it by repeating fill. "R" appends, "L"
	 * prepends, and "B" adds fill on both sides but puts the last single fill on the right.
	 * Example: "ab", "*", "B", 5 gives "*ab*" and then "*ab**". Any other direction returns str
	 * unpadded. A fill longer than one character can carry the result past len.
	 */
	public static String fillString(String str, String fill, 
									 String direction, int len){
		if(str.length()>len){
			return	str.substring(0,len);
		}
		
		if (direction.equals("R"))
			while (str.length() < len)
				str = str + fill;
		else if (direction.equals("L"))
				while (str.length() < len)
					str = fill + str;
			else if (direction.equals("B"))
					while (str.length() < len)
						str = (len - str.length() == 1) ? str + fill : fill + str + fill;
		return str;
	}
	
	/**
	 * Appends characters from the last index down to index 1, then index 0, so "002015" gives
	 * "510200". An empty string throws from charAt(0).
	 */
	public static String reverseString(String sdata) throws Exception{
		String str = "";		
		int id = sdata.length() - 1;
		for(int i=id; i>0; i--){
			str += sdata.charAt(i);
		}
		str += sdata.charAt(0);
		
		return str;
	}
	
	/**
	 * True only when every character is an ASCII digit from '0' to '9'; the loop stops at the
	 * first character that is not. An empty string returns false, because bol keeps its initial
	 * value.
	 */
	public static boolean isDigit(String str){
		boolean bol = false;
		for (int i=0; i < str.length(); i++) {
			switch(str.charAt(i)){
				case '0': bol = true;
		        	break;
				case '1': bol = true;
		        	break;
				case '2': bol = true;
		        	break;
				case '3': bol = true;
		        	break;
				case '4': bol = true;
		        	break;
				case '5': bol = true;
		        	break;
				case '6': bol = true;
		        	break;
				case '7': bol = true;
		        	break;
				case '8': bol = true;
		        	break;
				case '9': bol = true;
		        	break;
				default: bol = false;
			}
			
			if (!bol)
				break;
		}
		return bol;
	}
	
	/**
	 * Reads a digits-only string as a number with implied decimals; the number of decimals comes
	 * from the ...commons.posdec message. Example with a configured value of 2: "0000000345126"
	 * splits into "00000003451" and "26", giving 3451.26. With 0, ".0" is appended instead. A
	 * sign, any other non-digit, or an empty string throws, as does a decimal count larger than
	 * the length.
	 */
	public static Double stringToFormatDouble(String str)
		throws Exception{
		
		Double result = new Double(0.0);
		
		String straux = str;
		String strdecimal = "0";
		if (!isDigit(str))
			throw new Exception("La cadena contiene caracteres no numéricos " + str);
		
		Integer posDecimal = new Integer(GeneradorExportacionMessages.getString("ec.com.smx.generadorexportacion.commons.posdec"));
		if (posDecimal.intValue() > str.length())
			throw new Exception("Longitud de decimales excede el tamaño de la cadena a convertir " + 
								posDecimal.intValue() + " > " + str.length());
		if (posDecimal.intValue() > 0) {
			straux = str.substring(0,str.length()-posDecimal.intValue());
			strdecimal = str.substring(str.length()-posDecimal.intValue(),str.length());
		}
		straux = straux + "." + strdecimal;
		result = new Double(straux);
		
		return result;
	}
	
	/**
	 * Returns a new SimpleDateFormat on each call instead of a shared one; SimpleDateFormat keeps
	 * mutable parse state.
	 */
	public static DateFormat getYMDDateFormat(){
		return new SimpleDateFormat("yyyy-MM-dd");
	}
	
	public static DateFormat getYMDDateFormat(Date date){
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		dateFormat.format(date);
		return dateFormat;
	}
	
	/**
	 * Splits today's text from returnCurrentDate into {year, month, day}, with month and day
	 * zero-padded to two digits.
	 */
	public static String[] returnCurrentPartDate(){
		String fecha = returnCurrentDate();
		return splitString(fecha, "-");
	}
	
	public static String[] returnPartDate(String sdate) throws Exception{
		return splitString(sdate, "-");
	}
	
	/**
	 * Drops the time of day, renders the date as "yyyy-MM-dd" through parseDateToString, and
	 * splits it on "-", so the pieces match those of returnCurrentPartDate. A null date throws in
	 * trunc.
	 */
	public static String[] returnPartDate(Date fdate) throws Exception{		
		fdate = trunc(fdate);
		String sdate = parseDateToString(fdate);
		return returnPartDate(sdate);
	}
	
	public static String[] returnPartDate(GregorianCalendar gdate) throws Exception{
		final Date fdate = gdate.getTime();
		return returnPartDate(fdate);
	}
	
	/**
	 * Starts from a calendar set to now and overwrites only year, month and day, so hours,
	 * minutes, seconds and milliseconds keep the current time. The month is decremented because
	 * Calendar counts months from 0. Fewer than three dash-separated parts throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public GregorianCalendar stringToGregorianCalendarDate(String sdate) throws Exception{
		final GregorianCalendar cal= new GregorianCalendar();
		final String[] vdate = returnPartDate(sdate);
		cal.set(new Integer(vdate[0]).intValue(), new Integer(vdate[1]).intValue()-1,new Integer(vdate[2]).intValue()); 
		return cal;
	}
	
	public GregorianCalendar dateToGregorianCalendar(Date date){
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(date);
		return cal;
	}

	/**
	 * Adds the months through addDate, and a negative count subtracts. Calendar.add keeps the day
	 * of month unless the target month lacks that day; then it uses the month's last day.
	 */
	public static Date addMonthToDate(Date date, int month){
		Calendar cal = new GregorianCalendar();
		cal.setTime(date);
		
		cal = addDate(cal,"m",month);
		
		return cal.getTime();
	}

	/**
	 * astip "d", "m" or "y" selects day, month or year. The calendar passed in is changed in place
	 * and also returned.
	 */
	public static Calendar addDate(Calendar aofec, String astip, int aevar) 
	{
		int aetip = 0;

		if ( astip.equals("d")) {
			aetip = Calendar.DATE;
		}
		else if ( astip.equals("m")) {
			aetip = Calendar.MONTH;
		}
		else if ( astip.equals("y")) {
        	 aetip = Calendar.YEAR;
		}

        aofec.add(aetip,aevar);
        return aofec; 
	}
	
	/**
	 * Rebuilds the date from year, month and day only, giving local midnight of that day in the
	 * default time zone.
	 */
	public static Date trunc(Date date) {
		Calendar cal = new GregorianCalendar();
        cal.setTime(date);
        return new  GregorianCalendar( cal.get(Calendar.YEAR), 
        							   cal.get(Calendar.MONTH), 
        							   cal.get(Calendar.DAY_OF_MONTH)
        ).getTime();
	}
	
	public static Date getCurrentDate() {
		return new Date();
	}
	
	public static Date getCurrentTruncDate() {
		Date fecha = new Date();
        return trunc(fecha);
	}
	
	/**
	 * Returns the piece after the last regex match of pattern: "a/b/c" with "/" gives "c". Input
	 * with no match comes back whole, and a null pattern returns a copy of input.
	 */
	public static String getLastSplit(String input, String pattern){
		if(input==null){
			return null;
		}
		if(pattern==null){
			return new String(input);
		}
		String[] partes = splitString(input,pattern);
		return partes[partes.length-1];
	}
	
	/**
	 * Trims, removes the first remaining space, and recurses until no space is left, so "  a b  c
	 * " becomes "abc". Only the ' ' character is matched, so tabs inside the text stay. Recursion
	 * depth grows with the number of spaces.
	 */
	public static String removeBlankSpace(final String asdata){
		String vdata = asdata.trim();
		int index1=-1;		
		index1= vdata.indexOf(" ",0);			
		if (index1>=0){
			vdata= vdata.substring(0,index1) + vdata.substring(index1+1,(vdata.length()));
			vdata= removeBlankSpace(vdata);			
		}
		return vdata;		
	}
	
	/**
	 * Uses the same recursion as removeBlankSpace, but each inner space becomes ascaracter: "a b
	 * c" with "_" gives "a_b__c". Leading and trailing spaces are trimmed away, not replaced.
	 */
	public static String replaceBlankForCharacter(final String asdata, String ascaracter){		
		String vdata = asdata.trim();
		int index1=-1;		
		index1= vdata.indexOf(" ",0);			
		if (index1>=0){
			vdata= vdata.substring(0,index1) + ascaracter + vdata.substring(index1+1,(vdata.length()));
			vdata= replaceBlankForCharacter(vdata,ascaracter);			
		}
		return vdata;		
	}
	
	/**
	 * The text before the first separator is the year, the text between the first and second is
	 * the month, and the rest is the day. The separator is found with indexOf, so it is literal,
	 * not a regex. A month of "07" becomes 6 for Calendar's 0-based count, while 0 is left as it
	 * is. Missing separators make substring throw, and non-numeric parts throw
	 * NumberFormatException.
	 */
	public static GregorianCalendar stringToGregorianCalendar(final String vsfecha, String vsseparador) throws Exception{
		int longdata=vsfecha.length();
		int index1=-1;
		int index2=-1;
		String vsanio = "";
		String vsmes = "";
		String vsdia = "";
		index1= vsfecha.indexOf(vsseparador,0);	
		index2= vsfecha.indexOf(vsseparador,index1+1);
		
		vsanio = vsfecha.substring(0,index1);
		vsmes = vsfecha.substring(index1+1,index2);
		vsdia = vsfecha.substring(index2+1,longdata);
		
		int veanio,vemes,vedia;
		veanio = Integer.parseInt(vsanio);
		vemes = Integer.parseInt(vsmes);
		vedia = Integer.parseInt(vsdia);
		
		if ( vemes > 0 )
			vemes--;
		
		return new GregorianCalendar(veanio, vemes, vedia);
	}
	
	public static GregorianCalendar stringToGregorianCalendar(final String vsfecha) throws Exception{		
		return stringToGregorianCalendar(vsfecha,"-");		
	}
	
	/**
	 * Subtracts epoch milliseconds and integer-divides by 86,400,000, the milliseconds in a day,
	 * before the floor, so partial days are cut toward zero. Example: 36 hours gives 1, and minus
	 * 36 hours gives -1. A start later than the end gives a negative count.
	 */
	public static long returnDateDiff(final GregorianCalendar vsfecini, final GregorianCalendar vsfecfin) throws Exception{
		final long vldiferencia = (vsfecfin.getTime().getTime() - vsfecini.getTime().getTime());
		final double vddiasdiferencia = Math.floor((vldiferencia/(1000*60*60*24)));
		final Double vddiferencia = new Double(vddiasdiferencia);
		return vddiferencia.longValue();
	}
	

	/**
	 * Same calculation as the GregorianCalendar overload, for any Calendar.
	 */
	public static long returnDateDiff(final Calendar vsfecini, final Calendar vsfecfin) throws Exception{
		final long vldiferencia = (vsfecfin.getTime().getTime() - vsfecini.getTime().getTime());
		final double vddiasdiferencia = Math.floor((vldiferencia/(1000*60*60*24)));
		final Double vddiferencia = new Double(vddiasdiferencia);
		return vddiferencia.longValue();
	}
	
	/**
	 * Both strings must be dash-separated year-month-day text. stringToGregorianCalendar turns
	 * each into a midnight calendar, so the result counts whole calendar days between them.
	 */
	public static long returnDateDiff(final String vsfecini, final String vsfecfin) throws Exception{
		
		long vldiferencia;
		GregorianCalendar vgcfecini = stringToGregorianCalendar(vsfecini);
		GregorianCalendar vgcfecfin = stringToGregorianCalendar(vsfecfin);
		
		vldiferencia = returnDateDiff(vgcfecini,vgcfecfin);
		
		return vldiferencia;
	}
	
	/**
	 * Same type selection as addDate. The final modifier only fixes the reference, so the caller's
	 * calendar is modified and returned.
	 */
	public static GregorianCalendar returnDateAdd(final GregorianCalendar aofec, String astip, int aevar) throws Exception
	{
		int aetip = 0;
		
		if ( astip.equals("d")) {
			aetip = Calendar.DATE;
		}
		else if ( astip.equals("m")) {
			aetip = Calendar.MONTH;
		}
		else if ( astip.equals("y")) {
        	 aetip = Calendar.YEAR;
		}
		
        aofec.add(aetip,aevar);
        return aofec; 
	}
	
	/**
	 * Converts the date to "yyyy-MM-dd" text and back into a midnight calendar, adds the amount,
	 * then parses the text again, so the returned Date has no time of day. A null aofec becomes ""
	 * in parseDateToString, and that text then fails in stringToGregorianCalendar.
	 */
	public static Date returnDateAdd(final Date aofec, String astip, int aevar) throws Exception{		
		String saofec = parseDateToString(aofec);
		GregorianCalendar cal =	stringToGregorianCalendar(saofec);
		cal = returnDateAdd(cal,astip,aevar);
		String sfec = gregorianCalendarToString(cal);
		
		return parseStringToDate(sfec);
	}
	
	/**
	 * Builds "yyyy-MM-dd" by hand. The month (after the +1 for Calendar's 0-based months) and the
	 * day are zero-padded to two digits; the year is printed without padding.
	 */
	public static String gregorianCalendarToString(final GregorianCalendar gcalendar) throws Exception{
        final String vsanoact = "" + gcalendar.get(Calendar.YEAR);
		final String vsmesact = "" + (((gcalendar.get(Calendar.MONTH) + 1) < 10) ? "0" : "") + (gcalendar.get(Calendar.MONTH) + 1);
		final String vsdiaact = "" + (((gcalendar.get(Calendar.DATE)) < 10) ? "0" : "") + gcalendar.get(Calendar.DATE);				 
		
		return vsanoact + "-" + vsmesact + "-" + vsdiaact;
	}
	
	/**
	 * Same text format as gregorianCalendarToString, built for the current moment.
	 */
	public static String returnCurrentDate(){
		Date today = new Date();
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(today);
		String dayToday = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
		int dayTodayInt = Integer.parseInt(dayToday);
		if(dayTodayInt<10){
			dayToday = "0"+dayToday;
		}
		String monthToday = String.valueOf(cal.get(Calendar.MONTH)+1);
		int monthTodayInt = Integer.parseInt(monthToday);
		if(monthTodayInt<10){
			monthToday = "0"+monthToday;
		}
		String yearToday = String.valueOf(cal.get(Calendar.YEAR));
		return yearToday + "-" + monthToday + "-" + dayToday;
	}
		
	public static Date parseStringToDate(String asfecha){
		return parseStringToDate(asfecha,"yyyy-MM-dd");
	}
	
	/**
	 * A null date text means today, and a null pattern means "yyyy-MM-dd". This ParsePosition
	 * overload returns null instead of throwing when the text does not parse. The formatter is
	 * lenient, so out-of-range fields roll over; month 13, for example, moves into the next year.
	 */
	public static Date parseStringToDate(String asfecha, String asparametro){
		if(asfecha==null){
			asfecha = returnCurrentDate();
		}
		if(asparametro==null){
			asparametro = "yyyy-MM-dd";
		}
		SimpleDateFormat sdfInput = new SimpleDateFormat(asparametro);
		ParsePosition par = new ParsePosition(0);
		return sdfInput.parse(asfecha, par);
	}
		
	/**
	 * Null gives the empty string; any other date gives its "yyyy-MM-dd" text in the default time
	 * zone.
	 */
	public static String parseDateToString(Date mydate)throws Exception{		
		if(mydate != null){
			GregorianCalendar gcal = new GregorianCalendar();
			gcal.setTime(mydate);
			return gregorianCalendarToString(gcal);
		}
		return "";
	}
	
	
	/**
	 * Null becomes 0; intValue drops the fraction, so 12.9 gives 12. The converters that follow
	 * apply the same null-to-zero rule for their own target types.
	 */
	public static Integer fromBigDecimalToInteger(final BigDecimal bigDecimal){
		if ( bigDecimal == null) {
			return new Integer(0);
		}
		else {
			return new Integer(bigDecimal.intValue());
		}
	}

	public static Long fromBigDecimalToLong(final BigDecimal bigDecimal){
		if ( bigDecimal == null) {
			return new Long(0);
		}
		else {
			return new Long(bigDecimal.longValue());
		}
	}
	
	public static Float fromBigDecimalToFloat(final BigDecimal bigDecimal){
		if ( bigDecimal == null) {
			return new Float(0);
		}
		else {
			return new Float(bigDecimal.floatValue());
		}
	}
	
	public static Integer fromDoubleToInteger (final Double cambiar){
		if (cambiar == null){
			return new Integer(0);
		}else{
			return new Integer(cambiar.intValue());
		}
	}
	
	public static Float fromDoubleToFloat (final Double cambiar){
		if (cambiar == null){
			return new Float(0);
		}else{
			return new Float(cambiar.floatValue());
		}
	}

	public static Double fromBigDecimalToDouble(final BigDecimal cambiar){
		if (cambiar == null){
			return new Double(0);
		}else{
			return new Double(cambiar.doubleValue());
		}
	}
	
	/**
	 * Null becomes "0"; other values use toString, which can switch to exponent notation, as in
	 * "1.0E10".
	 */
	public static String fromFloatToString(final Float cambiar){
		if (cambiar == null)
			return new String("0");
		else
			return cambiar.toString();
	}
	
	public static String fromLongToString(final Long cambiar){
		if (cambiar == null)
			return new String("0");
		else
			return cambiar.toString();
	}
	
	public static String fromDoubleToString(final Double cambiar){
		if (cambiar == null)
			return new String("0");
		else
			return cambiar.toString();
	}
	
	public static String fromBigDecimalToString(final BigDecimal cambiar){
		if (cambiar == null)
			return new String("0");
		else
			return cambiar.toString();
	}
	
	/**
	 * Wraps the trimmed text in single quotes; null stays null.
	 */
	public static String apos(final String campo){
		String res = campo;
		if (res != null) {
			res = "'" + res.trim() + "'";
		}
		return res;
	}
	
	/**
	 * Splits on the ...commons.defaultseparador message, which is applied as a regex, and quotes
	 * each piece with apos. The pieces are rejoined with the same separator, with none after the
	 * last. With a separator of ",", "ACT,REM,CDE" becomes "'ACT','REM','CDE'".
	 */
	public static String returnAposString(String cadena){
		String result = "";
		String [] vcadena = splitString(cadena,GeneradorExportacionMessages.getString("ec.com.smx.generadorexportacion.commons.defaultseparador"));
		for(int i=0; i < vcadena.length; i++){
			if (i==vcadena.length-1)
				result = result + apos(vcadena[i]);
			else
				result = result + apos(vcadena[i]) + GeneradorExportacionMessages.getString("ec.com.smx.generadorexportacion.commons.defaultseparador");
		}
		
		return result;
	}
	
	/**
	 * Logs sample runs of doubleToFormatString, fillString, reverseString, stringToFormatDouble,
	 * returnCurrentPartDate and returnAposString.
	 */
	public static void main(String[] args) throws Exception {
		Double d = new Double(34.9);
		LogFramework.getLogger().info("---> " + d);
		String s = doubleToFormatString(d);
		LogFramework.getLogger().info("---> " + s);
		
		
		String sbin = "2015";
		if (sbin.length() < 7)
			sbin = fillString(sbin,"0","L",6);
		LogFramework.getLogger().info("Bin es " + sbin + " de " + sbin.length());
		
		String ibin = reverseString(sbin);
		
		LogFramework.getLogger().info("Bin reversa " + ibin);
		
		String valor = "0000000345126";
		String str = valor;
		String strad = "0";
		str = valor.substring(0, str.length() - 2);
		strad = valor.substring(valor.length() - 2, valor.length());
		LogFramework.getLogger().info("v " + valor + " s " + str + " d " + strad);
		str = str + "." + strad;
		Double da = stringToFormatDouble(valor);
		LogFramework.getLogger().info("D " + da.toString());
		
		String[] dataf = returnCurrentPartDate();
		for(int l=0; l<dataf.length; l++){
			LogFramework.getLogger().info("---> "+dataf[l]);
		}
		
		String estados = "ACT,REM,CDE";
		estados = returnAposString(estados);
		LogFramework.getLogger().info("ojito " + estados);
	}
	
	/**
	 * Keeps the non-null elements in their original order. The map holds "indices" (their original
	 * positions as Integers), "coleccion" (the kept elements) and "objetos" (the same elements as
	 * an array). Example: {a, null, b} gives indices [0, 2].
	 */
	public static HashMap removeObjectNull(Object[] arrayObj) throws Exception{		
		Collection col = new ArrayList();
		Collection colindex = new ArrayList();
		HashMap map = new HashMap();
		
		for(int i = 0; i < arrayObj.length; i++){
			if(arrayObj[i] != null){
				col.add(arrayObj[i]);
				colindex.add(new Integer(i));
			}
		}
		map.put("indices",colindex);
		map.put("coleccion",col);
		map.put("objetos",col.toArray());		
		return map;		
	}
	
	/**
	 * Returns the elements of vobj whose positions appear in colIndex, ordered by their position
	 * in vobj. An index listed twice adds its element twice, and out-of-range indices are skipped.
	 * Given the "indices" list from removeObjectNull, it picks the matching positions from another
	 * array of the same length.
	 */
	public static Object[] removeObjectsByIndex(Object[] vobj,Collection colIndex) throws Exception{
		final Object[] vObjIndex = colIndex.toArray();
		final Integer[] vIndex = arrayObjectToArrayInteger(vObjIndex);
		Collection result = new ArrayList();
		for (int i = 0; i < vobj.length; i++){
			for (int j = 0; j < vIndex.length; j++){
				if (i == (vIndex[j]).intValue()){
					result.add(vobj[i]);
				}
			}
		}
		return result.toArray();
	}
	
	/**
	 * Fills a new FormatoID from the three ...formatocomodin messages. procesarFormatoXML writes
	 * the same three values into the format it reads.
	 */
	public static FormatoID getFormatoIDComodin(){
		final FormatoID formatoId = new FormatoID();		
		formatoId.setCodigoCompania(GeneradorExportacionMessages.getInt("ec.com.smx.generadorexportacion.formatocomodin.codigocompania"));
		formatoId.setCodigoFormato(GeneradorExportacionMessages.getString("ec.com.smx.generadorexportacion.formatocomodin.codigoformato"));
		formatoId.setCodigoSistema(GeneradorExportacionMessages.getString("ec.com.smx.generadorexportacion.formatocomodin.codigosistema"));
		return formatoId;
	}
	
	/**
	 * Reads an XML format specification into formato and the three field collections. Only the
	 * first cabecera, detalle and total element under the root is used, and a missing one fails
	 * with NullPointerException. formato.getId() must already be non-null, because its codes are
	 * set on it, not replaced. Every failure, explicit validation messages included, is wrapped in
	 * GeneradorExportacionException with the ...errorFormatoXML message.
	 */
	public static void procesarFormatoXML(
		final RecepcionDTO recepcion,
		final Document especificacionFormato,
		final FormatoDTO formato,
		final Collection camposCabecera,
		final Collection camposDetalle,
		final Collection camposTotal)
	throws GeneradorExportacionException
	{
		try {
			// getElementsByTagName searches all descendants, not only direct children, so campo
			// elements nested deeper inside a section are collected too.
			final Element formatoX = especificacionFormato.getDocumentElement();
			final Element cabeceraX = (Element) formatoX.getElementsByTagName("cabecera").item(0);
			final Element detalleX = (Element) formatoX.getElementsByTagName("detalle").item(0);
			final Element totalX = (Element) formatoX.getElementsByTagName("total").item(0);
			final NodeList camposCabeceraX = cabeceraX.getElementsByTagName("campo");
			final NodeList camposDetalleX = detalleX.getElementsByTagName("campo");
			final NodeList camposTotalX = totalX.getElementsByTagName("campo");
			
			
			// The attribute must contain a colon. Only the part before the first colon is used,
			// for both the cabecera and detalle read-state fields. An absent attribute reads as
			// "", which splits into one piece and is rejected.
			final String[] stringCampoEstadoProceso = formatoX.getAttribute("stringCampoEstadoProceso").split(":");
			if (stringCampoEstadoProceso.length < 2) throw new Exception("archivo/@stringCampoEstadoProceso no válido");
			
			// The identifier codes are set before the field loops because leerInfoCampo copies
			// them into each field's id.
			formato.getId().setCodigoSistema(GeneradorExportacionMessages.getString("ec.com.smx.generadorexportacion.formatocomodin.codigosistema"));							
			formato.getId().setCodigoCompania(GeneradorExportacionMessages.getInt("ec.com.smx.generadorexportacion.formatocomodin.codigocompania"));
			formato.getId().setCodigoFormato(GeneradorExportacionMessages.getString("ec.com.smx.generadorexportacion.formatocomodin.codigoformato"));							
			
			formato.setCampoCabeceraEstadoLectura(stringCampoEstadoProceso[0]);
			formato.setCampoDetalleEstadoLectura(stringCampoEstadoProceso[0]);

			// DOM getAttribute returns "" for an absent attribute, so each empty check below
			// leaves the current value in formato untouched. Only the read states and the
			// preambles fall back to message defaults instead.
			if (!formatoX.getAttribute("stringCampoFechaProceso")
				.equals("")) {
				formato.setCampoCabeceraFechaLectura(
					formatoX.getAttribute("stringCampoFechaProceso"));
				formato.setCampoDetalleFechaLectura(
					formatoX.getAttribute("stringCampoFechaProceso"));
			}
			if (!formatoX.getAttribute("stringCampoNombreArchivo")
				.equals("")) {
				formato.setCampoCabeceraNombreArchivo(
					formatoX.getAttribute("stringCampoNombreArchivo"));
			}
			if (!formatoX.getAttribute("stringCampoNumeroEntrega")
				.equals("")) {
				formato.setCampoCabeceraNumeroRecepcion(
					formatoX.getAttribute("stringCampoNumeroEntrega"));
				formato.setCampoDetalleNumeroRecepcion(
					formatoX.getAttribute("stringCampoNumeroEntrega"));
			}
			if (!formatoX.getAttribute("stringCampoObservacion")
				.equals("")) {
				formato.setCampoCabeceraObservaciones(
					formatoX.getAttribute("stringCampoObservacion"));
				formato.setCampoDetalleObservaciones(
					formatoX.getAttribute("stringCampoObservacion"));
			}
			if (!detalleX.getAttribute("id")
				.equals("")) {
				formato.setCampoDetalleNumeroDetalle(
					detalleX.getAttribute("id"));
			}
			if (!formatoX.getAttribute("condicionConsulta")
				.equals("")) {
				formato.setCondicionConsulta(
					formatoX.getAttribute("condicionConsulta"));
			}
			if (!formatoX.getAttribute("condicionConsultaCabecera")
				.equals("")) {
				formato.setCondicionConsultaCabecera(
					formatoX.getAttribute("condicionConsultaCabecera"));
			}
			if (!formatoX.getAttribute("conexionDriver")
				.equals("")) {
				formato.setConexionDriver(
					formatoX.getAttribute("conexionDriver"));
			}
			if (!formatoX.getAttribute("conexionPassword")
				.equals("")) {
				formato.setConexionPassword(
					formatoX.getAttribute("conexionPassword"));
			}
			if (!formatoX.getAttribute("conexionUrl")
				.equals("")) {
				formato.setConexionUrl(
					formatoX.getAttribute("conexionUrl"));
			}
			if (!formatoX.getAttribute("conexionUsuario")
				.equals("")) {
				formato.setConexionUsuario(
					formatoX.getAttribute("conexionUsuario"));
			}

			if (!formatoX.getAttribute("descripcion")
				.equals("")) {
				formato.setDescripcionFormato(
					formatoX.getAttribute("descripcion"));
			}

			// An absent attribute takes its value from a ...default message key, so all three read
			// states receive a value.
			if (!formatoX
				.getAttribute("estadoLecturaError")
				.equals("")) {
				formato.setEstadoLecturaError(
					formatoX.getAttribute("estadoLecturaError"));
			} else {
				formato.setEstadoLecturaError(
					GeneradorExportacionMessages.getString(
						"ec.com.smx.generadorexportacion.formatoXML.estadoLecturaError.default"));
			}
			if (!formatoX
				.getAttribute("estadoLecturaErrorParcial")
				.equals("")) {
				formato.setEstadoLecturaErrorParcial(
					formatoX.getAttribute("estadoLecturaErrorParcial"));
			} else {
				formato.setEstadoLecturaErrorParcial(
					GeneradorExportacionMessages.getString(
						"ec.com.smx.generadorexportacion.formatoXML.estadoLecturaErrorParcial.default"));
			}
			if (!formatoX
				.getAttribute("estadoLecturaOk")
				.equals("")) {
				formato.setEstadoLecturaOk(
					formatoX.getAttribute("estadoLecturaOk"));
			} else {
				formato.setEstadoLecturaOk(
					GeneradorExportacionMessages.getString(
						"ec.com.smx.generadorexportacion.formatoXML.estadoLecturaOK.default"));
			}

			// Each read resets the registration metadata: no modification date or user, and a
			// registration date of now.
			formato.setFechaModificacion(null);
			formato.setFechaRegistro(
				new Date());

			if (!formatoX
				.getAttribute("ignorarSaltoLinea")
				.equals("")) {
				// new Boolean(String) is true only for "true" in any letter case; any other
				// non-empty text gives false.
				formato.setIgnorarSaltoLinea(
					new Boolean(formatoX.getAttribute("ignorarSaltoLinea")));
			}
			if (!formatoX
				.getAttribute("incluirResumenDetalle")
				.equals("")) {
				formato.setIncluirResumenDetalle(
					new Boolean(formatoX.getAttribute("incluirResumenDetalle")));
			}
			// Each filler length must parse as an Integer. A non-numeric value replaces the parse
			// error with a message naming the attribute, and the outer catch then wraps that
			// message.
			if (!formatoX
				.getAttribute("longitudFillerCabecera")
				.equals("")) {
				try {
					formato.setLongitudFillerCabecera(
						new Integer(formatoX.getAttribute("longitudFillerCabecera")));
				} catch (Exception ex) {
					throw new Exception("Atributo archivo/@longitudFillerCabecera no válido");
				}
			}
			if (!formatoX
				.getAttribute("longitudFillerDetalle")
				.equals("")) {
				try {
					formato.setLongitudFillerDetalle(
						new Integer(formatoX.getAttribute("longitudFillerDetalle")));
				} catch (Exception ex) {
					throw new Exception("Atributo archivo/@longitudFillerDetalle no válido");
				}
			}
			if (!formatoX
				.getAttribute("longitudFillerTotal")
				.equals("")) {
				try {
					formato.setLongitudFillerTotal(
						new Integer(formatoX.getAttribute("longitudFillerTotal")));
				} catch (Exception ex) {
					throw new Exception("Atributo archivo/@longitudFillerTotal no válido");
				}
			}
			if (!detalleX
				.getAttribute("clase")
				.equals("")) {
				formato.setNombreClase(
					detalleX.getAttribute("clase"));
			}
			if (!cabeceraX
				.getAttribute("clase")
				.equals("")) {
				formato.setNombreClaseCabecera(
					cabeceraX.getAttribute("clase"));
			}
			if (!totalX
				.getAttribute("clase")
				.equals("")) {
				formato.setNombreClaseTotal(
					totalX.getAttribute("clase"));
			}
			if (!cabeceraX
				.getAttribute("destinoCabecera")
				.equals("")) {
				formato.setNombreTablaCabecera(
					cabeceraX.getAttribute("destinoCabecera"));
			}
			if (!detalleX
				.getAttribute("destinoDetalle")
				.equals("")) {
				formato.setNombreVista(
					detalleX.getAttribute("destinoDetalle"));
			}


			// Unlike most attributes, an absent preambulo uses a default message for its own
			// section, so all three sections get a preamble value.
			if (!cabeceraX
				.getAttribute("preambulo")
				.equals("")) {
				formato.setPreambuloCabecera(
					cabeceraX.getAttribute("preambulo"));
			} else {
				formato.setPreambuloCabecera(
					GeneradorExportacionMessages.getString(
						"ec.com.smx.generadorexportacion.formatoXML.preambuloCabecera.default"));
			}
			if (!detalleX
				.getAttribute("preambulo")
				.equals("")) {
				formato.setPreambuloDetalle(
					detalleX.getAttribute("preambulo"));
			} else {
				formato.setPreambuloDetalle(
					GeneradorExportacionMessages.getString(
						"ec.com.smx.generadorexportacion.formatoXML.preambuloDetalle.default"));
			}
			if (!totalX
				.getAttribute("preambulo")
				.equals("")) {
				formato.setPreambuloTotal(
					totalX.getAttribute("preambulo"));
			} else {
				formato.setPreambuloTotal(
						GeneradorExportacionMessages.getString(
						"ec.com.smx.generadorexportacion.formatoXML.preambuloTotal.default"));
			}

			if (!formatoX
				.getAttribute("delimitadorCampos")
				.equals("")) {
				formato.setSeparadorCampos(
					formatoX.getAttribute("delimitadorCampos"));
			}

			// The cabecera and total sections are marked present whatever number of campo elements
			// they hold.
			formato.setTieneCabecera(Boolean.TRUE);
			formato.setTieneTotal(Boolean.TRUE);
			formato.setUsuarioModificacion(null);
			formato.setUsuarioRegistro(
				GeneradorExportacionMessages.getString(
					"ec.com.smx.generadorexportacion.formatoXML.usuarioRegistro.default"));

			// Each campo is numbered by its position within its own section, so orden restarts at
			// 1 for cabecera, detalle and total. The ubicacion constant set after leerInfoCampo
			// records which section the field came from.
			for (int i = 0; i < camposCabeceraX.getLength(); i++) {
				final Element campoX = (Element) camposCabeceraX.item(i);
				CampoFormatoDTO campoFormato = new CampoFormatoDTO();
				leerInfoCampo(
					campoFormato,
					campoX,
					formato,
					formatoX,
					i);
				campoFormato.setUbicacionCampo(
					GeneradorExportacionConstantes.TIPO_ESTRUCTURA_CABECERA);
				camposCabecera.add(campoFormato);
			}

			for (int i = 0; i < camposDetalleX.getLength(); i++) {
				final Element campoX = (Element) camposDetalleX.item(i);
				CampoFormatoDTO campoFormato = new CampoFormatoDTO();
				leerInfoCampo(
					campoFormato,
					campoX,
					formato,
					formatoX,
					i);
				campoFormato.setUbicacionCampo(
					GeneradorExportacionConstantes.TIPO_ESTRUCTURA_DETALLE);
				camposDetalle.add(campoFormato);
			}

			for (int i = 0; i < camposTotalX.getLength(); i++) {
				final Element campoX = (Element) camposTotalX.item(i);
				CampoFormatoDTO campoFormato = new CampoFormatoDTO();
				leerInfoCampo(
					campoFormato,
					campoX,
					formato,
					formatoX,
					i);
				campoFormato.setUbicacionCampo(
					GeneradorExportacionConstantes.TIPO_ESTRUCTURA_TOTAL);
				camposTotal.add(campoFormato);
			}
		} catch (Exception ex) {
			throw new GeneradorExportacionException(
					GeneradorExportacionMessages.getString(
					"ec.com.smx.generadorexportacion.errorFormatoXML"),
				ex);
		}
	}
	
	/**
	 * Fills one CampoFormatoDTO from a campo element. tipoDato must be set before patron,
	 * alineacion and caracterRelleno, because their defaults depend on it. campoFormato.getId()
	 * must be non-null, and formato's id codes must already be set.
	 */
	private static void leerInfoCampo(
		final CampoFormatoDTO campoFormato,
		final Element campoX,
		final FormatoDTO formato,
		final Element formatoX,
		final int numeroCampo)
	throws Exception {
		// longitud and tipo come from the first text child of the first matching element. A
		// missing or empty element throws inside the try and leaves the value null. A null
		// longitud later leaves the length unset, and a null tipo means text.
		String longitud = null;
		try {
			final Element longitudX = (Element) campoX.getElementsByTagName("longitud").item(0);
			longitud = longitudX.getChildNodes().item(0).getNodeValue();
		} catch (Exception ex) {}
		String tipo = null;
		try {
			final Element tipoX = (Element) campoX.getElementsByTagName("tipo").item(0);
			tipo = tipoX.getChildNodes().item(0).getNodeValue();
		} catch (Exception ex) {}

		campoFormato.getId().setCodigoCampoFormato(
			campoX.getAttribute("nombre"));
		campoFormato.getId().setCodigoCompania(
			formato.getId().getCodigoCompania());
		campoFormato.getId().setCodigoFormato(
			formato.getId().getCodigoFormato());
		campoFormato.getId().setCodigoSistema(
			formato.getId().getCodigoSistema());

		campoFormato.setCodigoDominio(null);
		// When the attributes are absent, esContador defaults to false and leerCampo to true. A
		// present value follows Boolean(String), so only "true", in any case, is true.
		if (!campoX
			.getAttribute("esContador")
			.equals(""))
			campoFormato.setEsContador(
				new Boolean(campoX.getAttribute("esContador")));
		else
			campoFormato.setEsContador(
				Boolean.FALSE);
		if (!campoX.getAttribute("leerCampo")
			.equals("")) {
			campoFormato.setLeerCampo(
				new Boolean(
					campoX.getAttribute("leerCampo")));
		} else {
			campoFormato.setLeerCampo(
				Boolean.TRUE);
		}
		// An empty or missing longitud leaves the length unset. A non-numeric one falls back to
		// the ...campoXML.longitud.default message, which must itself parse as an Integer.
		if (longitud != null) {
			if (!longitud
				.equals("")) {
				try {
					campoFormato.setLongitud(
						new Integer(longitud));
				} catch (Exception ex) {
					campoFormato.setLongitud(
						new Integer(
							GeneradorExportacionMessages.getString(
							  "ec.com.smx.generadorexportacion.campoXML.longitud.default")));
				}
			}
		}
		if (!campoX
			.getAttribute("nombre")
			.equals("")) {
			campoFormato.setNombreCampo(
				campoX.getAttribute("nombre"));
		}
		if (!campoX
			.getAttribute("nombrePropiedad")
			.equals("")) {
			campoFormato.setNombrePropiedad(
				campoX.getAttribute("nombrePropiedad"));
		}
		// orden is 1-based: the first campo of a section, with numeroCampo 0, gets 1.
		campoFormato.setOrden(
			new Integer(numeroCampo + 1));

		// The tipo text is compared with five configured labels, which select text, date, integer,
		// long integer or TIPO_DATO_MONEDA. An unknown or missing label falls back to text.
		if (tipo != null) {
			if (tipo.equals(
				GeneradorExportacionMessages.getString("ec.com.smx.generadorexportacion.campoXML.tipoCaracter"))) {
				campoFormato.setTipoDato(
					GeneradorExportacionConstantes.TIPO_DATO_TEXTO);
			} else if (
				tipo.equals(
						GeneradorExportacionMessages.getString("ec.com.smx.generadorexportacion.campoXML.tipoFecha"))) {
				campoFormato.setTipoDato(
					GeneradorExportacionConstantes.TIPO_DATO_FECHA);
			} else if (
				tipo.equals(
						GeneradorExportacionMessages.getString("ec.com.smx.generadorexportacion.campoXML.tipoEntero"))) {
				campoFormato.setTipoDato(
					GeneradorExportacionConstantes.TIPO_DATO_ENTERO);
			} else if (
				tipo.equals(
						GeneradorExportacionMessages.getString("ec.com.smx.generadorexportacion.campoXML.tipoEnteroLargo"))) {
				campoFormato.setTipoDato(
					GeneradorExportacionConstantes.TIPO_DATO_ENTERO_LARGO);
			} else if (
				tipo.equals(
						GeneradorExportacionMessages.getString("ec.com.smx.generadorexportacion.campoXML.tipoNumerico"))) {
				campoFormato.setTipoDato(
					GeneradorExportacionConstantes.TIPO_DATO_MONEDA);
			} else {
				campoFormato.setTipoDato(
					GeneradorExportacionConstantes.TIPO_DATO_TEXTO);
			}
		} else {
			campoFormato.setTipoDato(
				GeneradorExportacionConstantes.TIPO_DATO_TEXTO);
		}

		// The field's own formatoFecha applies to any type. The root-level formatoFecha is used
		// only for date fields; in every other case patron keeps whatever the DTO held.
		if (!campoX.getAttribute("formatoFecha")
			.equals(""))
			campoFormato.setPatron(
				campoX.getAttribute("formatoFecha"));
		else if (
			(campoFormato.getTipoDato().equals(
					GeneradorExportacionConstantes.TIPO_DATO_FECHA)) && 
					(!formatoX.getAttribute("formatoFecha").equals(""))) {
				campoFormato.setPatron(
					formatoX.getAttribute("formatoFecha"));
		}
		if (!campoX
			.getAttribute("posicionesDecimales")
			.equals("")) {
			try {
				campoFormato.setPosicionesDecimales(
					new Integer(campoX.getAttribute("posicionesDecimales")));
			} catch (Exception ex) {
				throw new Exception("atributo archivo/cabecera/campo[]/@posicionDecimales no válido", ex);
			}
		}
		// Copied unconditionally, so an absent attribute stores "".
		campoFormato.setSeparadorDecimales(
			campoX.getAttribute("separadorDecimales"));
		// Without an explicit alineacion, integer, long and TIPO_DATO_MONEDA fields align right
		// and all others align left. caracterRelleno below follows the same split, with "0" and a
		// space.
		if (!campoX
			.getAttribute("alineacion")
			.equals(""))
			campoFormato.setAlineacion(
				campoX.getAttribute("alineacion"));
		else {
			if (
				(campoFormato.getTipoDato().equals(
						GeneradorExportacionConstantes.TIPO_DATO_ENTERO)) || 
						(campoFormato.getTipoDato().equals(
								GeneradorExportacionConstantes.TIPO_DATO_ENTERO_LARGO)) || (campoFormato.getTipoDato().equals(
										GeneradorExportacionConstantes.TIPO_DATO_MONEDA))
										) {
				campoFormato.setAlineacion(
					GeneradorExportacionConstantes.ALINEACION_DERECHA);
			} else {
				campoFormato.setAlineacion(
					GeneradorExportacionConstantes.ALINEACION_IZQUIERDA);
			}
		}
		if (!campoX
			.getAttribute("caracterRelleno")
			.equals(""))
			campoFormato.setCaracterRelleno(
				campoX.getAttribute("caracterRelleno"));
		else {
			if (
				(campoFormato.getTipoDato().equals(
						GeneradorExportacionConstantes.TIPO_DATO_ENTERO)) || 
						(campoFormato.getTipoDato().equals(
								GeneradorExportacionConstantes.TIPO_DATO_ENTERO_LARGO)) || (campoFormato.getTipoDato().equals(
										GeneradorExportacionConstantes.TIPO_DATO_MONEDA))
										) {
				campoFormato.setCaracterRelleno("0");
			} else {
				campoFormato.setCaracterRelleno(" ");
			}
		}
		if (!campoX
			.getAttribute("valorDefecto")
			.equals(""))
			campoFormato.setValorDefecto(
				campoX.getAttribute("valorDefecto"));
	}

    /**
     * Extracts only the first entry of the zip at directorio + archivo, writing it to directorio +
     * the entry's name, and returns that name; an archive with no entries returns null. Paths are
     * joined by plain concatenation, so directorio needs its trailing separator. Every failure, a
     * rejected entry name included, becomes an Exception whose message is the class name followed
     * by the unzipExcepcion message.
     */
    public static String unzip( String directorio, String archivo )throws Exception{    	
    	String nombre=null;
    	BufferedOutputStream dest = null;
    	ZipInputStream zis = null;
    	try{
    		FileInputStream fis = new FileInputStream( directorio + archivo );
    		zis = new ZipInputStream( new BufferedInputStream( fis ) );
			ZipEntry entry;
			if((entry=zis.getNextEntry())!=null){
				byte[] data = new byte[ BUFFER ];
				nombre=entry.getName();				 
				// Entry names that are absolute or step out of directorio are refused before any
				// file is created.
				if (!esNombreEntradaRelativo(nombre)) {
					zis.close();
					throw new Exception(nombre);
				}
	            FileOutputStream fos = new FileOutputStream( directorio + entry.getName() );        
				dest = new BufferedOutputStream( fos, BUFFER );
	            int count;
	            // Copies in chunks of up to BUFFER bytes until read returns -1 at the end of the
	            // current entry.
	            while( ( count = zis.read( data, 0, BUFFER ) ) != -1 )
	            	dest.write( data, 0, count );
	            
	            dest.flush();
	            dest.close();
			}
			zis.close();
    		return nombre;
			
		}catch( Exception e ){
			throw new Exception(GeneradorExportacionUtil.class.getName()+GeneradorExportacionMessages.getString("unzipExcepcion"));
		}finally{
			if( dest!=null ) dest.close();
			if( zis!=null ) zis.close();
		}
    }

    /**
     * normalize collapses "." segments and "name/.." pairs, so "a/../b" becomes "b" and is
     * accepted, while "a/../../b" becomes "../b" and is refused. Names with a root or an absolute
     * path are refused too.
     */
    private static boolean esNombreEntradaRelativo(String nombreEntrada){
    	final Path ruta = Paths.get(nombreEntrada).normalize();
    	return !ruta.isAbsolute() && ruta.getRoot() == null && !ruta.startsWith("..");
    }
	
    public static Timestamp obtenerFechaActual(){
    	return new Timestamp((new java.util.Date()).getTime());
    }
    
    /**
     * Parses fecha with formato and formats it back with the same pattern, which normalises the
     * text: a one-digit day comes back zero-padded. The default lenient parse also rolls over
     * out-of-range values such as day 32. Any failure, including a null argument, returns null.
     */
    public static String aplicarFormato(String fecha,String formato)
    throws Exception{
    	String resultado = null;
    	try{
    		SimpleDateFormat format = new SimpleDateFormat(formato);
    		Date fechaActual = format.parse(fecha);
    		resultado = format.format(fechaActual);
    		
    	}catch(Exception ex){
    		
    	}
    	return resultado;
    	    	
    }
    
    /**
     * Counts the direct children that have children of their own. Whitespace text nodes and empty
     * elements such as <a/> are not counted, while an element holding text is.
     */
    public static int numeroElementos(Node campo){
		int numeroElementos = 0;
		Node subNodo = null;
	    if (campo.hasChildNodes()) {
	    	NodeList nodoCampos = campo.getChildNodes();
	    	for (int j = 0; j < nodoCampos.getLength(); j++) {
	    		subNodo = nodoCampos.item(j);
	    		if (subNodo.hasChildNodes()) {
	    			++numeroElementos;
	    		}
	    	}
	    }
	    return numeroElementos;
	}
    
    /**
     * setLenient(false) rejects out-of-range values such as month 13, but parse(String) ignores
     * trailing characters after a valid date. Only dates from the epoch instant up to now plus
     * 73000 days are accepted. Any parse failure or null argument returns false.
     */
    public static boolean validarFecha(String fecha,String formato){
    	try{
    		  SimpleDateFormat format = new SimpleDateFormat(formato);
    		  format.setLenient(false);
    		  Date fechaLeida = format.parse(fecha);
    		  // La fecha es valida entre 1970-01-01 y 73000 dias (unos 200 anios) desde hoy
    		  Timestamp fechaLimite = sumaDias(73000,obtenerFechaActual());
    		  Date fechaMinima = new Date(0);
    		  Date fechaMaxima = new java.util.Date(fechaLimite.getTime());
    		  if (fechaLeida.before(fechaMinima) || fechaLeida.after(fechaMaxima)) {
    		    return false;
    		  }
    		  return true;
    		} catch (Exception e) {
    		  return false;
    		}
    }

	/**
	 * Adds whole days as 86,400,000 ms each. numeroDias is a long, so the product is computed in
	 * long arithmetic and 73000 days fits easily. The result counts elapsed milliseconds, not
	 * calendar days.
	 */
	public static Timestamp sumaDias(long numeroDias, Timestamp fecha){
		final long milisegundos = (numeroDias * 1000) * 60 * 60 * 24;
		final long total = fecha.getTime() + milisegundos; 
		return new Timestamp(total);
    }
    
    /**
     * Null passes through. When the pattern matches at the start, everything up to the end of the
     * match is removed. Because 0* backtracks, a zero can be the final matched character: "0012"
     * gives "12" and "000" gives "". "12" and "-05" stay unchanged, since their first character is
     * excluded.
     */
    public static String quitarCerosInicioCadena(String cadenaProcesar) throws Exception{
    	if (cadenaProcesar == null)
    		return null;
    	
    	// Ceros iniciales seguidos de un caracter que no sea digito distinto de cero, letra, '`' ni '-'
    	final Pattern pattern = Pattern.compile("^0*[^1-9A-Za-z`-]");
    	final Matcher m = pattern.matcher(cadenaProcesar);
    	String cadenaSinCerosInicio = cadenaProcesar;
        if (m.find()){
        	cadenaSinCerosInicio =	cadenaProcesar.substring(m.end(),cadenaProcesar.length());
        }
        return cadenaSinCerosInicio;
    }
    
	/**
	 * Inserts a decimal point numeroDecimales digits from the right of the zero-stripped text.
	 * Example with 2: "00012345" becomes "12345", then "123.45". With 3, "5" is left-padded to
	 * "0005" and becomes "0.005". With zero decimals the text is parsed as it is, and "" reads as
	 * 0. A negative count throws, and a null count throws NullPointerException.
	 */
	public static Double fromStringToDouble(final String cadProcesar,final Integer numeroDecimales) throws Exception{
		String cadenaProcesar = quitarCerosInicioCadena(cadProcesar);			
		final StringBuilder sb = new StringBuilder();
		if(numeroDecimales.intValue()<0)
			throw new Exception("El numero de decimales debe ser mayor a cero");
		
		if(numeroDecimales.intValue()>0){
			// The sign is checked on the original text and removed before the point is placed,
			// then put back in front, so "-12345" with 2 gives -123.45.
			final boolean esNegativo = (cadProcesar.charAt(0)=='-');
			if(esNegativo)
				cadenaProcesar = cadenaProcesar.substring(1);
			final int length = cadenaProcesar.length();
			if(length>=numeroDecimales.intValue()){
				sb.append(cadenaProcesar);
				sb.insert(length-numeroDecimales.intValue(),".");
			}
			else{
				// Pads to numeroDecimales + 1 digits so one integer digit stays before the point.
				// An all-zero input stripped to "" becomes "000" with 2 decimals, then "0.00".
				final int lengthNeed = numeroDecimales.intValue()-length+1;
				sb.append(getCadenaChar(new Integer(lengthNeed),'0')).append(cadenaProcesar);				
				sb.insert(1, ".");
			}
			
			if(esNegativo)
				sb.insert(0,'-');
		}
		else if(numeroDecimales.intValue()==0){
			sb.append(cadenaProcesar.length()==0?"0":cadenaProcesar);
		}
		
		return new Double(sb.toString());
	}
	
	/**
	 * The SimpleDateFormat is lenient, so out-of-range fields roll over; text that does not parse
	 * throws ParseException.
	 */
	public static Date fromStringToDate(final String cadenaProcesar,final String format) throws Exception{
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Date date = null;
		date = sdf.parse(cadenaProcesar);
		return date;
	}
	
	/**
	 * Keeps the parsed instant's milliseconds in a java.sql.Time, so a time-only pattern gives a
	 * value on the epoch day.
	 */
	public static Time fromStringToTime(final String cadenaProcesar,final String format) throws Exception{
		return new Time(fromStringToDate(cadenaProcesar,format).getTime());
	}
	
	/**
	 * The value passes through a Double, and setScale with HALF_UP trims the binary expansion that
	 * new BigDecimal(double) carries. Example: "12345" with 2 gives 123.45 at scale 2.
	 */
	public static BigDecimal fromStringToBigDecimal(final String cadenaProcesar,final Integer numeroDecimales) throws Exception{
		return new BigDecimal(fromStringToDouble(cadenaProcesar,numeroDecimales)).setScale(numeroDecimales,BigDecimal.ROUND_HALF_UP);
	}
	
	public static <T> void invocarSet(final T pojo,final Field field,final String valor) throws Exception{
		Object valorCampo = valor;
        
        final Format format = field.getAnnotation(Format.class);
		
		if(format.removefillCharacter())
			valorCampo = quitarCerosInicioCadena(valor);
		
		if(valorCampo!=null){
			final Class type = field.getType();
			if(type.equals(Integer.class))
	        	valorCampo = new Integer(valorCampo.toString());
	        else if(type.equals(Long.class))
	        	valorCampo = new Long(valorCampo.toString());
	        else if(type.equals(Double.class))
	        	valorCampo = fromStringToDouble(valorCampo.toString(), format.numberDecimals());
	        else if(type.equals(Date.class))
	        	valorCampo = fromStringToDate(valorCampo.toString(),format.formatDate());
	        else if(type.equals(Time.class))
	        	valorCampo = fromStringToTime(valorCampo.toString(),format.formatDate());
			ClasesUtil.invocarMetodoSet(pojo,field.getName(),valorCampo);
		}
	}

	public static <T> void invocarSet(final T pojo,final Field field,final FieldSet fieldSet) throws Exception{	
		Object valorCampo = null;
        final Class type = field.getType();
        Format format = null;
        if(field.isAnnotationPresent(Format.class))
    		format = field.getAnnotation(Format.class);
        
        if(type.equals(String.class))
        	valorCampo = fieldSet.readString(field.getName());
        else if(type.equals(Integer.class))
        	valorCampo = fieldSet.readInt(field.getName());
        else if(type.equals(Long.class))
        	valorCampo = fieldSet.readLong(field.getName());
        else if(type.equals(Double.class)){
        	if(format==null)
        		valorCampo = fieldSet.readDouble(field.getName());
        	else
        		valorCampo = fromStringToDouble(fieldSet.readString(field.getName()), format.numberDecimals());
        }
        else if(type.equals(Date.class)){
        	// Stripping zeros first turns an all-zero date such as "00000000" into "", which is
        	// left unset instead of being passed to readDate.
        	final String dateS = quitarCerosInicioCadena(fieldSet.readString(field.getName()));
        	if(dateS!=null&&dateS.trim().length()>0){
        		if(format==null)
        			valorCampo = fieldSet.readDate(field.getName());
        		else
        			valorCampo = fieldSet.readDate(field.getName(),format.formatDate());
        	}
        }
        else if(type.equals(Time.class)){
        	if(format==null)
        		valorCampo = new Time(fieldSet.readDate(field.getName()).getTime());
        	else
        		valorCampo = new Time(fieldSet.readDate(field.getName(),format.formatDate()).getTime());
        }
        else if(type.equals(BigDecimal.class)){
        	// Without @Format, the BigDecimal gets zero decimal places.
        	if(format==null)
        		valorCampo = fromStringToBigDecimal(fieldSet.readString(field.getName()),0);
        	else
        		valorCampo = fromStringToBigDecimal(fieldSet.readString(field.getName()), format.numberDecimals());
        }
        
		// String fields with removefillCharacter lose their leading zeros; an empty string becomes
		// null and is therefore not set.
		if(format!=null&&format.removefillCharacter()&&type.equals(String.class))
			valorCampo = (valorCampo!=null&&StringUtils.isNotEmpty(valorCampo.toString()))?quitarCerosInicioCadena(valorCampo.toString()):null;
        
        if(valorCampo!=null)
        	ClasesUtil.invocarMetodoSet(pojo, field.getName(), valorCampo);
	}
	
	public static <T> String fromObjectToString(final T object) throws Exception{
		Class<?> classExcluded = SearchDTO.class;
		if(object.getClass().isAnnotationPresent(FormatClass.class)){
			FormatClass formatCla = object.getClass().getAnnotation(FormatClass.class);
			classExcluded = formatCla.parentExcluded();
		}
		final StringBuilder builder = new StringBuilder();
    	final Field[] fields = ClasesUtil.getInheritedPrivateFieldsOrdered(object.getClass(),classExcluded).toArray(new Field[0]);
    	for (Field field : fields){
    		if(field.isAnnotationPresent(Column.class)&&field.isAnnotationPresent(Format.class)){
    			final Column column = field.getAnnotation(Column.class);
    			final Format format = field.getAnnotation(Format.class);
    			builder.append(getFormatString(invocarGet(object,field),column.length(),format.fillCharacter().trim(),format.locationCharacter()));
    		}
    	}
		return builder.toString();
	}
	
	/**
	 * Returns text exactly longitud characters long. A null string becomes all fill, a longer one
	 * is cut from the right, and a shorter one is padded on the left for LEFT and on the right
	 * otherwise. Example: "42", 5, "0", LEFT gives "00042". An empty fill uses a space, and a
	 * longer fill uses only its first character. A null longitud throws when unboxed.
	 */
	public static StringBuilder getFormatString(final String string,final Integer longitud,final String caracterConcatenar,final Format.Location location) throws Exception{
		if(longitud<=0)
			throw new Exception("La longitud de la columna debe ser mayor a cero");
		
		if(caracterConcatenar==null){
			throw new Exception("El caracter a concatenar no debe ser nulo");
		}
		
		StringBuilder respuesta = null;
		
		final char caracter = caracterConcatenar.equals("")?' ':caracterConcatenar.charAt(0);
		if(string==null){
			respuesta = getCadenaChar(longitud,caracter);
		}
		else{
			final Integer lengthString = string.length();
			if(lengthString.intValue()==longitud.intValue())
				respuesta = new StringBuilder(string);
			else if(lengthString>longitud)
				respuesta = new StringBuilder(string.substring(0,longitud));
			else if(lengthString<longitud){
				final int lengthNeed = longitud-lengthString;
				if(location.equals(Format.Location.LEFT))
					respuesta = new StringBuilder(getCadenaChar(new Integer(lengthNeed),caracter).append(string));
				else{
					respuesta = new StringBuilder(string);
					respuesta.append(getCadenaChar(new Integer(lengthNeed),caracter));
				}
			}
		}
		
		return respuesta;
	}
	
public static <T> String invocarGet(final T pojo,final Field field) throws Exception{
    	String respuesta = null;
    	if(field.isAnnotationPresent(Column.class)){
    		final Object valorCampo = ClasesUtil.invocarMetodoGet(pojo, field.getName());
    		if(valorCampo!=null&&!valorCampo.equals("")){
    	    	final Format format = field.getAnnotation(Format.class);
    	    	final Class type = field.getType();
    	    	if(type.equals(Double.class))
    	    		respuesta = fromDoubleToString((Double)valorCampo, new Integer(format.numberDecimals()));
    	    	else if(type.equals(BigDecimal.class))
    	    		respuesta = fromDoubleToString(((BigDecimal)valorCampo).doubleValue(), new Integer(format.numberDecimals()));
    	    	else if(type.equals(Date.class)||type.equals(Time.class))
    	    		respuesta = fromDateToString((Date)valorCampo,format.formatDate());
    	    	else 
    	    		respuesta = valorCampo.toString();
    		}
    	}
    	return respuesta;
    }
    
    /**
     * Writes the value's digits without the point and with exactly numeroDecimales fraction
     * digits. The "0.0###" pattern leaves a lone "0" fraction only for whole numbers, and that
     * digit is dropped when fewer decimals are wanted. Examples with 2: 12.5 gives "125", padded
     * to "1250", and 12.0 gives "1200". With 0, 12.0 gives "12". Null returns null.
     */
    public static String fromDoubleToString(final Double valor,final Integer numeroDecimales) throws Exception{
    	StringBuilder respuesta = null;
    	if(valor!=null){
    		final String [] douPart = new DecimalFormat("0.0#################", new DecimalFormatSymbols(Locale.US)).format(valor).split("[.]");
    		final char lastDigito = douPart[1].charAt(douPart[1].length()-1); 
    		Integer numDecValor = null;
    		if(lastDigito=='0'&&numeroDecimales<douPart[1].length()){
    			numDecValor = douPart[1].length()-1;
    			respuesta = new StringBuilder(douPart[0]+douPart[1].substring(0,douPart[1].length()-1));
    		}
    		else{
    			numDecValor = douPart[1].length();
    			respuesta = new StringBuilder(douPart[0]+douPart[1]);
    		}
    		
    		if(numeroDecimales>numDecValor){
    			final int lengthNeed = numeroDecimales-numDecValor;
    			respuesta.append(getCadenaChar(new Integer(lengthNeed),'0'));
    		}
    		else if(numeroDecimales<numDecValor){
    			respuesta = new StringBuilder(fromDoubleToString(Util.roundDoubleMath(valor,numeroDecimales),numeroDecimales));
    		}
    	}
    	return respuesta==null?null:respuesta.toString();
    }
    
    /**
     * Builds a new formatter on each call; a null date or pattern throws.
     */
    public static String fromDateToString(final Date date,final String pattern){
    	final SimpleDateFormat sdf = new SimpleDateFormat(pattern);
    	return sdf.format(date);
    }
    
    /**
     * Returns a builder holding numCaracteres copies of caracter. Zero or a negative count gives
     * an empty builder, and a null count throws when unboxed.
     */
    public static StringBuilder getCadenaChar(final Integer numCaracteres,final char caracter) throws Exception{
		StringBuilder sb = new StringBuilder();
		if(numCaracteres.intValue()>0){
			char[] caracteres = new char[numCaracteres];
			Arrays.fill(caracteres, caracter);
			sb.append(caracteres);
		}
		return sb;
	}
    
    /**
     * Applies String.format with the es_ES locale after fitting arguments to widths. Each match of
     * "%" through the next lowercase letter advances the argument index by one. When the match
     * contains digits followed by "s", as in "%8s" or "%-8s", that argument is cut or left-padded
     * to the width with caracterFill. The caller's array is modified in place. Example: "%5s|%5s"
     * with {"ABCDEFG", "AB"} and "0" gives "ABCDE|000AB".
     */
    public static String generateStringFormatted(final String format,final Object[] arrayObjects,final String caracterFill) throws Exception{
    	
    	final Pattern pattern = Pattern.compile("%.+?[a-z]");
    	final Matcher matcher = pattern.matcher(format);
    	int indexArray = 0;
    	while (matcher.find()){
    		final Pattern pattern1 = Pattern.compile(".+?[\\d]+s");
    		final Matcher matcher1 = pattern1.matcher(matcher.group());
    		if(matcher1.find()){
    			final Pattern pattern2 = Pattern.compile("[\\d]+");
        		final Matcher matcher2 = pattern2.matcher(matcher1.group());
        		if(matcher2.find()){
        			final Integer numCaracteres = Integer.valueOf(matcher2.group());
        			// A null argument in that slot throws NullPointerException from toString.
        			arrayObjects[indexArray] = truncateString(arrayObjects[indexArray].toString(),numCaracteres,caracterFill);
        		}
    		}
    		indexArray++;
    	}
    	
    	return String.format(new Locale("es", "ES"),format, arrayObjects);
    }
    
    /**
     * Longer text is cut to numMaximo, and equal length comes back unchanged. Shorter text is
     * left-padded by StringUtils.leftPad, which treats a null or empty caracterFill as a space.
     * Example: "AB", 5, "0" gives "000AB".
     */
    public static String truncateString(final String cadena,final Integer numMaximo,final String caracterFill) throws Exception{
    	String respuesta = "";
    	if(cadena.length()>numMaximo)
    		respuesta = cadena.substring(0,numMaximo);
    	else{
    		respuesta = StringUtils.leftPad(cadena,numMaximo,caracterFill);
    	}
    	return respuesta;
    }

}
