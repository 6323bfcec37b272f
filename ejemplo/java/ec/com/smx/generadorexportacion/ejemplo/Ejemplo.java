/*
 * Runnable example that registers a fixed-width format for a small product bean, exports five
 * beans to a temporary file, prints the file and reads it back. main fetches the file manager and
 * the export service by bean name, then builds the format and its six field definitions through
 * campo. It saves them before any send or receive starts. The same format id then drives both the
 * send and the reception, so export and import share one definition of header, detail and total
 * lines.
 */
package ec.com.smx.generadorexportacion.ejemplo;

import ec.com.smx.generadorexportacion.dto.CampoFormatoDTO;
import ec.com.smx.generadorexportacion.dto.EnvioDTO;
import ec.com.smx.generadorexportacion.dto.FormatoDTO;
import ec.com.smx.generadorexportacion.dto.RecepcionDTO;
import ec.com.smx.generadorexportacion.estructura.InfoFormatoEST;
import ec.com.smx.generadorexportacion.estructura.InfoRecepcionEST;
import ec.com.smx.generadorexportacion.factory.GeneradorExportacionFactory;
import ec.com.smx.generadorexportacion.gestor.ManejoArchivoG;
import ec.com.smx.generadorexportacion.listener.GeneracionExportacionListener;
import ec.com.smx.generadorexportacion.listener.ImportacionListener;
import ec.com.smx.generadorexportacion.servicio.GeneradorExportacionS;
import ec.com.smx.generadorexportacion.util.GeneradorExportacionConstantes;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Ejemplo de uso: define un formato, exporta tres productos a un archivo y lo importa de vuelta.
 */
public class Ejemplo {

	/**
	 * One bean class serves as header, detail and total, so the same two properties, nombre and
	 * cantidad, are mapped for each line kind.
	 */
	public static class Producto {
		private String nombre;
		private Integer cantidad;

		public Producto() {
		}
		public Producto(String nombre, Integer cantidad) {
			this.nombre = nombre;
			this.cantidad = cantidad;
		}
		public String getNombre() {
			return nombre;
		}
		public void setNombre(String nombre) {
			this.nombre = nombre;
		}
		public Integer getCantidad() {
			return cantidad;
		}
		public void setCantidad(Integer cantidad) {
			this.cantidad = cantidad;
		}
		public String toString() {
			return nombre + " x " + cantidad;
		}
	}

	public static void main(String[] args) throws Exception {
		// Both collaborators come from the factory by name and are cast, so a bean of another type
		// fails here with ClassCastException.
		ManejoArchivoG gestor = (ManejoArchivoG) GeneradorExportacionFactory.getBean("manejoArchivoG");
		GeneradorExportacionS servicio = (GeneradorExportacionS) GeneradorExportacionFactory.getBean("generadorExportacionServicioTrans");

		// Formato: cabecera con el numero de detalles, detalles de ancho fijo y total
		FormatoDTO formato = new FormatoDTO();
		// campo copies these three id parts into every field id, so they must be set before the
		// fields are built.
		formato.getId().setCodigoSistema("EJEMPLO");
		formato.getId().setCodigoCompania(1);
		formato.getId().setCodigoFormato("PRODUCTOS");
		formato.setDescripcionFormato("Productos del ejemplo");
		formato.setTieneCabecera(Boolean.TRUE);
		formato.setTieneTotal(Boolean.TRUE);
		formato.setNombreClaseCabecera(Producto.class.getName());
		formato.setNombreClase(Producto.class.getName());
		formato.setNombreClaseTotal(Producto.class.getName());
		formato.setFechaRegistro(new Date());
		List<CampoFormatoDTO> campos = new ArrayList<CampoFormatoDTO>();
		// Each location gets the name (8 chars, text, left-aligned, space fill) at order 1 and the
		// quantity (3 chars, integer, right-aligned, zero fill) at order 2.
		campos.add(campo(formato, GeneradorExportacionConstantes.TIPO_ESTRUCTURA_CABECERA, 1, "nombre", 8, false));
		campos.add(campo(formato, GeneradorExportacionConstantes.TIPO_ESTRUCTURA_CABECERA, 2, "cantidad", 3, true));
		// Index 1 is the header quantity only because of the add order above; reordering the adds
		// would flag a different field as counter.
		campos.get(1).setEsContador(Boolean.TRUE);
		campos.add(campo(formato, GeneradorExportacionConstantes.TIPO_ESTRUCTURA_DETALLE, 1, "nombre", 8, false));
		campos.add(campo(formato, GeneradorExportacionConstantes.TIPO_ESTRUCTURA_DETALLE, 2, "cantidad", 3, true));
		campos.add(campo(formato, GeneradorExportacionConstantes.TIPO_ESTRUCTURA_TOTAL, 1, "nombre", 8, false));
		campos.add(campo(formato, GeneradorExportacionConstantes.TIPO_ESTRUCTURA_TOTAL, 2, "cantidad", 3, true));
		InfoFormatoEST info = new InfoFormatoEST();
		info.setFormato(formato);
		info.setCampos(campos);
		// The format and its fields are stored before inicializarEnvio, which receives only the
		// format id.
		gestor.transCrearActualizarFormato(info);

		// Envio: el primer objeto es la cabecera, el ultimo el total
		File archivo = File.createTempFile("productos", ".txt");
		EnvioDTO envio = servicio.inicializarEnvio(formato.getId(), "EJEMPLO");
		// List order carries the roles: PEDIDO with a null quantity is the header, the three
		// fruits are details, and TOTAL carries 47, which is 12 + 5 + 30.
		servicio.transRealizarEnvioDatos(Arrays.asList(new Producto("PEDIDO", null), new Producto("MANZANA", 12),
				new Producto("PERA", 5), new Producto("UVA", 30), new Producto("TOTAL", 47)),
				(GeneracionExportacionListener) null, envio.getId(), archivo, "EJEMPLO");
		System.out.println("Archivo " + archivo.getName() + ":");
		for (String linea : Files.readAllLines(archivo.toPath())) {
			System.out.println("  " + linea);
		}

		// Recepcion del mismo archivo
		RecepcionDTO recepcion = servicio.inicializarRecepcion(formato.getId(), "EJEMPLO");
		// A separate reception record is started for the same format id, and the file is imported
		// before it is deleted.
		InfoRecepcionEST leido = servicio.transImportarDatos(recepcion.getId(), (ImportacionListener) null, archivo, "EJEMPLO");
		System.out.println("Cabecera: " + leido.getObjetoCabecera());
		System.out.println("Detalles: " + leido.getObjetosDetalle());
		System.out.println("Total: " + leido.getObjetoTotales());
		archivo.delete();
	}

	/**
	 * Builds one field whose id repeats the format's three id parts plus a code made by appending
	 * orden to ubicacion, so two fields with the same location and order get the same code. numero
	 * picks integer type, right alignment and zero fill, otherwise text, left alignment and space
	 * fill. Every field is marked to be read and not as counter.
	 */
	private static CampoFormatoDTO campo(FormatoDTO formato, String ubicacion, int orden, String propiedad, int longitud, boolean numero) {
		CampoFormatoDTO campo = new CampoFormatoDTO();
		campo.getId().setCodigoSistema(formato.getId().getCodigoSistema());
		campo.getId().setCodigoCompania(formato.getId().getCodigoCompania());
		campo.getId().setCodigoFormato(formato.getId().getCodigoFormato());
		campo.getId().setCodigoCampoFormato(ubicacion + orden);
		campo.setUbicacionCampo(ubicacion);
		campo.setOrden(orden);
		campo.setNombrePropiedad(propiedad);
		campo.setNombreCampo(propiedad);
		campo.setLongitud(longitud);
		campo.setLeerCampo(Boolean.TRUE);
		campo.setEsContador(Boolean.FALSE);
		campo.setTipoDato(numero ? GeneradorExportacionConstantes.TIPO_DATO_ENTERO : GeneradorExportacionConstantes.TIPO_DATO_TEXTO);
		campo.setAlineacion(numero ? GeneradorExportacionConstantes.ALINEACION_DERECHA : GeneradorExportacionConstantes.ALINEACION_IZQUIERDA);
		campo.setCaracterRelleno(numero ? "0" : " ");
		return campo;
	}
}
