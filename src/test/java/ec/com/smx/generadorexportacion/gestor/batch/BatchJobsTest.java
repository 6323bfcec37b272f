/*
 * Builds small Spring Batch jobs in code on the repository and transaction manager of the bundle's
 * batch context, launches them through the batch gestor, and checks status, job parameters, table
 * rows and written files. trabajo and paso assemble jobs and steps, while tokenizador, mapeador
 * and escritor bind the POJO readers and writers to ArticuloBatch. The job listener stores each
 * finished execution in ultima for the assertions. Other tests call the tokenizers, mapper and
 * line aggregator directly to check layout, rounding, signs, line length and conversion errors.
 */
package ec.com.smx.generadorexportacion.gestor.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import ec.com.kruger.utilitario.dao.commons.dto.SearchDTO;
import ec.com.kruger.utilitario.dao.commons.hibernate.IHibernateH;
import ec.com.smx.framework.exception.FrameworkException;
import ec.com.smx.generadorexportacion.anotaciones.Format;
import ec.com.smx.generadorexportacion.anotaciones.FormatClass;
import ec.com.smx.generadorexportacion.factory.GeneradorExportacionFactory;
import ec.com.smx.generadorexportacion.gestor.batch.reader.BatchUtilReader;
import ec.com.smx.generadorexportacion.spring.batch.core.JobParameterUtil;
import ec.com.smx.generadorexportacion.spring.batch.item.PojoHibernateItemWriter;
import ec.com.smx.generadorexportacion.spring.batch.item.file.mapping.PojoFieldSetMapper;
import ec.com.smx.generadorexportacion.spring.batch.item.file.transform.PojoExtractorLineAggregator;
import ec.com.smx.generadorexportacion.spring.batch.item.file.transform.PojoFixedLengthTokenizer;
import ec.com.smx.generadorexportacion.spring.batch.item.file.transform.PojoTransformerFixedLengthTokenizer;
import ec.com.smx.generadorexportacion.spring.batch.item.reader.SyncHibernateCursorItemReader;
import ec.com.smx.generadorexportacion.util.ChunkOrientedTaskletSupport;
import ec.com.smx.generadorexportacion.util.GeneradorExportacionConstantes;
import ec.com.smx.generadorexportacion.util.TransformerInterceptor;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Column;
import javax.sql.DataSource;

import org.hibernate.SessionFactory;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.Step;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.job.builder.JobBuilder;
import org.springframework.batch.core.job.builder.SimpleJobBuilder;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.batch.core.repository.JobRepository;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.builder.StepBuilder;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.item.file.FlatFileItemReader;
import org.springframework.batch.item.file.FlatFileItemWriter;
import org.springframework.batch.item.file.mapping.DefaultLineMapper;
import org.springframework.batch.item.file.transform.AbstractLineTokenizer;
import org.springframework.batch.item.file.transform.IncorrectLineLengthException;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.core.io.FileSystemResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.PlatformTransactionManager;

/** Trabajos batch lanzados por el contexto batch del bundle, con trabajos, POJOs y archivos propios. */
@SuppressWarnings({"unchecked", "rawtypes"})
public class BatchJobsTest {

	private static JobRepository repositorio;
	private static PlatformTransactionManager tm;
	private static IBatchUtilGestor gestor;
	// Set by the listener in trabajo. Tests read it right after launching, so they expect the
	// launch to finish before the call returns.
	private static JobExecution ultima;

	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	@BeforeClass
	public static void iniciar() {
		// The repository and transaction manager are looked up by type, so the context must hold
		// exactly one bean of each.
		ClassPathXmlApplicationContext batch = new ClassPathXmlApplicationContext(GeneradorExportacionConstantes.GENERADOR_EXPORTACION_BATCH_CONTEXTPATH);
		repositorio = batch.getBean(JobRepository.class);
		tm = batch.getBean(PlatformTransactionManager.class);
		gestor = (IBatchUtilGestor) batch.getBean(GeneradorExportacionConstantes.GENERADOR_EXPORTACION_BATCH_SERVICE);
	}

	// Chains the steps in the order given; pasos needs at least one element, which becomes the
	// start step.
	private static Job trabajo(String nombre, Step... pasos) {
		SimpleJobBuilder trabajo = new JobBuilder(nombre).repository(repositorio).listener(new JobExecutionListenerSupport() {
			@Override
			public void afterJob(JobExecution ejecucion) {
				ultima = ejecucion;
			}
		}).start(pasos[0]);
		for (int i = 1; i < pasos.length; i++) {
			trabajo.next(pasos[i]);
		}
		return trabajo.build();
	}

	private static StepBuilder paso(String nombre) {
		return new StepBuilder(nombre).repository(repositorio).transactionManager(tm);
	}

	// Writes one line per POJO, using its @Format layout through PojoExtractorLineAggregator.
	private static FlatFileItemWriter escritor(File archivo) {
		FlatFileItemWriter escritor = new FlatFileItemWriter();
		escritor.setResource(new FileSystemResource(archivo));
		escritor.setLineAggregator(new PojoExtractorLineAggregator());
		return escritor;
	}

	// Points either POJO tokenizer at ArticuloBatch. Any tokenizer that is not a
	// PojoFixedLengthTokenizer is cast to PojoTransformerFixedLengthTokenizer, so other types
	// throw ClassCastException.
	private static <T extends AbstractLineTokenizer> T tokenizador(T tokenizador) {
		if (tokenizador instanceof PojoFixedLengthTokenizer) {
			((PojoFixedLengthTokenizer) tokenizador).setPojoClass((Class) ArticuloBatch.class);
		} else {
			((PojoTransformerFixedLengthTokenizer) tokenizador).setPojoClass((Class) ArticuloBatch.class);
		}
		return tokenizador;
	}

	private static PojoFieldSetMapper mapeador() {
		PojoFieldSetMapper mapeador = new PojoFieldSetMapper();
		mapeador.setPojoClass(ArticuloBatch.class);
		return mapeador;
	}

	private static Date fecha(String ddMMyyyy) throws Exception {
		return new SimpleDateFormat("ddMMyyyy").parse(ddMMyyyy);
	}

	// Lets tests compare the four field values in order rather than the objects themselves.
	private static List<Object> campos(ArticuloBatch a) {
		return Arrays.asList(a.getCodigo(), a.getDescripcion(), a.getPrecio(), a.getFecha());
	}

	@Test
	public void lanzaConParametrosSimplesYExtendidos() throws Exception {
		final List<Map<String, Object>> leidos = new ArrayList<Map<String, Object>>();
		// The tasklet keeps the parameters of each run so the test can see what reached the job.
		Job job = trabajo("J16TRABAJO", paso("J16PASO").tasklet(new Tasklet() {
			public RepeatStatus execute(StepContribution contribucion, ChunkContext contexto) {
				leidos.add(contexto.getStepContext().getJobParameters());
				return RepeatStatus.FINISHED;
			}
		}).build());
		Map<String, String> textos = new HashMap<String, String>();
		textos.put("archivo", "J16.txt");
		textos.put("vacio", "");
		// The empty value under vacio is not passed on; only archivo is expected in the
		// parameters.
		gestor.generarArchivoPlanoConfigurable(job, textos);
		assertEquals(BatchStatus.COMPLETED, ultima.getStatus());
		assertEquals(Collections.singletonMap("archivo", "J16.txt"), leidos.get(0));
		try {
			// The same job with the same parameters has already completed, so the gestor refuses
			// it with this FrameworkException.
			gestor.generarArchivoPlanoConfigurable(job, textos);
			fail();
		} catch (FrameworkException e) {
			assertEquals("El trabajo ya se encuentra finalizado anteriormente", e.getMessage());
		}

		ArticuloBatch articulo = new ArticuloBatch("J1601", "extendido", 2.5, fecha("31122024"));
		Map<String, Object> objetos = new HashMap<String, Object>();
		objetos.put("numero", 5L);
		objetos.put("texto", "J16");
		objetos.put("fecha", articulo.getFecha());
		objetos.put("monto", 2.5);
		objetos.put("articulo", articulo);
		// Long, String, Date and Double values arrive unchanged. The ArticuloBatch arrives as a
		// String that JobParameterUtil.toObject turns back into an object with equal field values.
		gestor.ejecutarJob(job, objetos);
		assertEquals(BatchStatus.COMPLETED, ultima.getStatus());
		Map<String, Object> p = leidos.get(1);
		assertEquals(Arrays.asList(5L, "J16", articulo.getFecha(), 2.5), Arrays.asList(p.get("numero"), p.get("texto"), p.get("fecha"), p.get("monto")));
		assertEquals(campos(articulo), campos((ArticuloBatch) new JobParameterUtil().toObject((String) p.get("articulo"))));
	}

	@Test
	public void cargaArchivoDeLongitudFijaEnLaBaseYLoRelee() throws Exception {
		JdbcTemplate jdbc = new JdbcTemplate((DataSource) GeneradorExportacionFactory.getBean("dataSource"));
		jdbc.execute("CREATE TABLE IF NOT EXISTS J17ARTICULO (CODIGO VARCHAR(5) PRIMARY KEY, DESCRIPCION VARCHAR(10), PRECIO DOUBLE, FECHA DATE)");
		// Emptied on each run so the expected rows hold only this test's data; the table itself is
		// created only once.
		jdbc.update("DELETE FROM J17ARTICULO");
		File entrada = carpeta.newFile("j17.txt");
		File salida = new File(carpeta.getRoot(), "j17salida.txt");
		// Each 35-character line is a code, a description padded to 10, a price with two implied
		// decimals (000000001250 is 12.5, 000000345678 is 3456.78) and an eight-digit date.
		Files.write(entrada.toPath(), Arrays.asList("J1701lapiz     00000000125001012024", "J1702cuaderno  00000034567815022024"));
		FlatFileItemReader<SearchDTO> lector = new FlatFileItemReader<SearchDTO>();
		lector.setResource(new FileSystemResource(entrada));
		DefaultLineMapper<SearchDTO> lineas = new DefaultLineMapper<SearchDTO>();
		// The transforming tokenizer runs the Mayusculas interceptor, which is why the stored and
		// rewritten descriptions are upper case.
		lineas.setLineTokenizer(tokenizador(new PojoTransformerFixedLengthTokenizer()));
		lineas.setFieldSetMapper(mapeador());
		lector.setLineMapper(lineas);
		PojoHibernateItemWriter base = new PojoHibernateItemWriter();
		base.setHibernateH((IHibernateH<SearchDTO>) GeneradorExportacionFactory.getBean("hibernateH"));
		SyncHibernateCursorItemReader<ArticuloBatch> cursor = new SyncHibernateCursorItemReader<ArticuloBatch>();
		cursor.setSessionFactory((SessionFactory) GeneradorExportacionFactory.getBean("sessionFactory"));
		// Rereads only this test's codes, ordered by code, so the output lines follow the input
		// order.
		cursor.setQueryString("from ArticuloBatch where codigo like 'J17%' order by codigo");

		// The first step loads the file into the table through Hibernate, and the second reads the
		// rows back with a cursor and writes them in the same layout; the job gets null
		// parameters.
		gestor.ejecutarJob(trabajo("J17TRABAJO", paso("J17CARGA").<SearchDTO, SearchDTO> chunk(10).reader(lector).writer(base).build(),
				paso("J17RELECTURA").chunk(10).reader(cursor).writer(escritor(salida)).build()), null);

		assertEquals(BatchStatus.COMPLETED, ultima.getStatus());
		List<String> filas = new ArrayList<String>();
		for (Map<String, Object> fila : jdbc.queryForList("SELECT * FROM J17ARTICULO WHERE CODIGO LIKE 'J17%' ORDER BY CODIGO")) {
			// Collects the values() of each row map in column order, e.g. [J1701, LAPIZ, 12.5,
			// ...].
			filas.add(fila.values().toString());
		}
		assertEquals(Arrays.asList("[J1701, LAPIZ, 12.5, 2024-01-01]", "[J1702, CUADERNO, 3456.78, 2024-02-15]"), filas);
		assertEquals(Arrays.asList("J1701LAPIZ     00000000125001012024", "J1702CUADERNO  00000034567815022024"), Files.readAllLines(salida.toPath()));
	}

	@Test
	public void escribeObjetosEnArchivoDeLongitudFijaConPasoHechoAMano() throws Exception {
		final List<MovimientoBatch> movimientos = Arrays.asList(new MovimientoBatch("J1801", "lapiz", 12.5, fecha("01012024"), "B1", 7, "nota"),
				new MovimientoBatch("J1802", null, null, null, "B22", 30, null));
		BatchUtilReader<MovimientoBatch> lector = new BatchUtilReader<MovimientoBatch>();
		lector.setUtilReaderGestor(() -> movimientos);
		File salida = new File(carpeta.getRoot(), "j18.txt");
		FlatFileItemWriter<MovimientoBatch> escritor = escritor(salida);

		// Registering the reader and writer as streams lets the step open and close them; a
		// FlatFileItemWriter refuses to write unless it has been opened.
		gestor.ejecutarJob(trabajo("J18TRABAJO", paso("J18PASO").tasklet(new ChunkOrientedTaskletSupport<MovimientoBatch>(lector, escritor))
				.stream(lector).stream(escritor).build()), null);

		assertEquals(BatchStatus.COMPLETED, ultima.getStatus());
		// A null description, price and date become 10 spaces, twelve zeros and eight zeros. B1
		// pads to 3 and 7 becomes 0007, while the last constructor argument appears in neither
		// line.
		assertEquals(Arrays.asList("J1801lapiz     00000000125001012024B1 0007", "J1802          00000000000000000000B220030"), Files.readAllLines(salida.toPath()));
	}

	@Test
	public void tokenizadoresRechazanLineaDeLongitudIncorrecta() {
		// Both tokenizers demand exactly 35 characters, so a line of 34 and a line of 36 are both
		// rejected with that expected length.
		for (AbstractLineTokenizer t : Arrays.asList(tokenizador(new PojoFixedLengthTokenizer()), tokenizador(new PojoTransformerFixedLengthTokenizer()))) {
			for (String linea : new String[] {"J1901lapiz     0000000012500101202", "J1901lapiz     000000001250010120240"}) {
				try {
					t.tokenize(linea);
					fail(linea);
				} catch (IncorrectLineLengthException e) {
					assertEquals(35, e.getExpectedLength());
				}
			}
		}
	}

	// parentExcluded leaves out the ArticuloBatch fields, so aggregating yields only B9 padded to
	// 3 and 12 as 0012.
	@FormatClass(parentExcluded = ArticuloBatch.class)
	public static class SoloMovimiento extends MovimientoBatch {
		private static final long serialVersionUID = 1L;
	}

	@Test
	public void decimalesYFechaSeConservanDeIdaYVuelta() throws Exception {
		ArticuloBatch articulo = new ArticuloBatch("J1901", "cuaderno", 12345678.9, fecha("29022024"));
		PojoExtractorLineAggregator<ArticuloBatch> agregador = new PojoExtractorLineAggregator<ArticuloBatch>();
		// 12345678.9 fills the 12-character price as 001234567890. Reading the line back with the
		// plain tokenizer gives the same four values, the lower-case description included, so this
		// tokenizer does not run Mayusculas.
		String linea = agregador.aggregate(articulo);
		assertEquals("J1901cuaderno  00123456789029022024", linea);
		assertEquals(campos(articulo), campos((ArticuloBatch) mapeador().mapFieldSet(tokenizador(new PojoFixedLengthTokenizer()).tokenize(linea))));

		// 2.345 rounds to 235 hundredths, written as 000000000235.
		articulo.setPrecio(2.345);
		assertEquals("J1901cuaderno  00000000023529022024", agregador.aggregate(articulo));
		// The minus sign sits after the zero padding, so -12.5 becomes 0000000-1250, and it still
		// reads back as -12.5.
		articulo.setPrecio(-12.5);
		linea = agregador.aggregate(articulo);
		assertEquals("J1901cuaderno  0000000-125029022024", linea);
		assertEquals(campos(articulo), campos((ArticuloBatch) mapeador().mapFieldSet(tokenizador(new PojoFixedLengthTokenizer()).tokenize(linea))));
		SoloMovimiento movimiento = new SoloMovimiento();
		movimiento.setBodega("B9");
		movimiento.setCantidad(12);
		assertEquals("B9 0012", new PojoExtractorLineAggregator<SoloMovimiento>().aggregate(movimiento));
	}

	/** Registro de 18 caracteres: importe sin @Format (se lee sin decimales), código con transformador y fecha con un patrón no válido. */
	public static class Pieza extends SearchDTO {
		private static final long serialVersionUID = 1L;
		/**
		 * Read with no implied decimals, so 0000 must map to a BigDecimal of scale 0 for
		 * assertEquals with BigDecimal.ZERO to pass.
		 */
		@Column(length = 4)
		private BigDecimal importe;
		@Column(length = 4)
		@Format(transformerInterceptor = Entero.class)
		private String codigo;
		/**
		 * SimpleDateFormat rejects the pattern letter A, so formatting a non-null fecha fails.
		 */
		@Column(length = 10)
		@Format(formatDate = "dd/MM/AAAA")
		private Date fecha;
		public BigDecimal getImporte() { return importe; }
		public void setImporte(BigDecimal importe) { this.importe = importe; }
		public String getCodigo() { return codigo; }
		public void setCodigo(String codigo) { this.codigo = codigo; }
		public Date getFecha() { return fecha; }
		public void setFecha(Date fecha) { this.fecha = fecha; }
	}

	public static class Entero implements TransformerInterceptor {
		public String transform(String texto) {
			// Drops leading zeros, turning 0012 into 12, and throws NumberFormatException on a
			// non-digit such as 0O12.
			return Integer.valueOf(texto).toString();
		}
	}

	@Test
	public void camposEnCerosSeLeenYLosErroresDeConversionSeLanzan() throws Exception {
		PojoFixedLengthTokenizer fijo = new PojoFixedLengthTokenizer();
		fijo.setPojoClass((Class) Pieza.class);
		PojoFieldSetMapper piezas = new PojoFieldSetMapper();
		piezas.setPojoClass(Pieza.class);
		// Characters 0-3 are importe, 4-7 are codigo and 8-17 are the blank fecha.
		assertEquals(BigDecimal.ZERO, ((Pieza) piezas.mapFieldSet(fijo.tokenize("00000012          "))).getImporte());

		PojoTransformerFixedLengthTokenizer transformador = new PojoTransformerFixedLengthTokenizer();
		transformador.setPojoClass((Class) Pieza.class);
		Pieza pieza = new Pieza();
		pieza.setFecha(new Date());
		// Each call must fail with a RuntimeException that wraps the underlying error: the letter
		// O among the price digits, Entero on 0O12, and formatting a date with the invalid
		// pattern.
		for (Runnable conversion : Arrays.<Runnable> asList(
				() -> mapeador().mapFieldSet(tokenizador(new PojoFixedLengthTokenizer()).tokenize("J1701lapiz     0000000O125001012024")),
				() -> transformador.tokenize("00000O12          "),
				() -> new PojoExtractorLineAggregator<Pieza>().aggregate(pieza))) {
			try {
				conversion.run();
				fail();
			} catch (RuntimeException e) {
				assertNotNull(e.getCause());
			}
		}
	}
}
