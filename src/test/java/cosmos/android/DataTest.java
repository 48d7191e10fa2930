/*
 * Exercises the data layer under Robolectric. Each test wipes the data folder and installs the
 * shipped schema plus a produtos table and a clientes table, which core_tables and core_fields
 * describe. It then launches the app so DBACore is open. The tests work through DBACore directly,
 * CosmosNativeObject over a plain Java object, JSONParser, and script calls evaluated by
 * ScrLispProc for files and sync. The sync tests put .pdb and .db3 files in msync/pctohh and
 * expect each converted file to be loaded into the database and deleted.
 */
package cosmos.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cosmos.android.dataacess.CosmosDbObject;
import cosmos.android.dataacess.CosmosNativeObject;
import cosmos.android.dataacess.CosmosObject;
import cosmos.android.dataacess.DBACore;
import cosmos.android.dataacess.DataFilter;
import cosmos.android.dataacess.DataFilterList;
import cosmos.android.dataacess.JSONParser;
import cosmos.android.scrim.ScrLispProc;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.zip.Deflater;

/** Records through DBACore, JSON objects, and tables sent and received as .pdb and .db3 files. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {
	/**
	 * Holds one column of each kind the .pdb round trip checks, plus the same __recordId key and
	 * __dirty flag as clientes.
	 */
	private static final String PRODUTOS = "CREATE TABLE produtos (codigo INTEGER, nome TEXT, tipo CHAR(1), ativo BOOLEAN,"
			+ " alterado DATETIME, __recordId INTEGER PRIMARY KEY AUTOINCREMENT, __dirty CHAR(1))";

	private DBACore dba;

	@Before
	public void startApp() throws Exception {
		AppRunner.reset();
		// Table 1 and its two fields give the list details that loadFormDetails(1) reads below.
		AppRunner.installDatabase(PRODUTOS,
				"CREATE TABLE clientes (nome TEXT, cidade TEXT, __recordId INTEGER PRIMARY KEY AUTOINCREMENT, __dirty CHAR(1))",
				"INSERT INTO core_tables (id, title, name) VALUES (1, 'Clientes', 'clientes')",
				"INSERT INTO core_fields (id, table_id, name, label, visible, order_grid) VALUES (1, 1, 'nome', 'Nome', 'Y', 1)",
				"INSERT INTO core_fields (id, table_id, name, label, visible, order_grid) VALUES (2, 1, 'cidade', 'Cidade', 'Y', 2)");
		AppRunner.launch();
		// The instance the launched app opened.
		dba = DBACore.getInstance();
	}

	private CosmosObject cliente(String nome, String cidade) {
		CosmosObject obj = new CosmosObject();
		obj.setValue("nome", nome);
		obj.setValue("cidade", cidade);
		return obj;
	}

	@Test
	public void recordsAreInsertedSavedAndFiltered() {
		CosmosObject ana = cliente("Ana", "Rio");
		assertTrue(dba.insertObject(ana, "clientes"));
		dba.insertObject(cliente("Beto", "Santos"), "clientes");
		// insertObject fills __recordId on the object, which is how the key is read back here.
		int id = (Integer) ana.getValue("__recordId");

		// Clears the dirty flag on every row first, so the dirty mark checked after saveObject
		// comes from the save.
		dba.setTableDirty("clientes", false, "");
		// An upper-case key still updates 'cidade', since the loaded value shows the change.
		ana.setValue("CIDADE", "Rio Claro");
		assertTrue(dba.saveObject("clientes", ana));
		CosmosDbObject saved = dba.loadObject("clientes", id);
		assertEquals("Rio Claro", saved.getValue("cidade"));
		assertTrue(saved.getDirty());
		// A copy built from the loaded object keeps the same number of fields.
		assertEquals(new CosmosDbObject(saved).getFieldCount(), saved.getFieldCount());

		// a filter as the list form builds it from core_filter, with no operator of its own
		DataFilterList filters = new DataFilterList();
		// With no operator, 'Rio*' matches as a prefix, so 'Rio Claro' is kept and 'Santos'
		// dropped.
		filters.add(new DataFilter("cidade", "", "Rio*"));
		Cursor rows = dba.addFilterToCursor(dba.loadFormDetails(1), filters, "nome", null);
		assertEquals(1, rows.getCount());
		rows.moveToFirst();
		assertEquals("Ana", rows.getString(rows.getColumnIndex("nome")));
		rows.close();

		// a plain filter whose field follows a parenthesis, and a query after the database was closed
		filters = new DataFilterList();
		filters.add(new DataFilter("(cidade = 'Santos')"));
		rows = dba.addFilterToCursor(dba.loadFormDetails(1), filters, "nome", null);
		assertEquals(1, rows.getCount());
		rows.close();
		// The query after the disconnect still returns both rows, so openQuery reopens the
		// database itself.
		dba.disconnectDatabase();
		rows = dba.openQuery("SELECT nome FROM clientes");
		assertEquals(2, rows.getCount());
		rows.close();
	}

	/**
	 * A date field, a string with a default, and a self reference left null for the path test.
	 */
	public static class Nota {
		public java.sql.Date emitida;
		public String obs = "x";
		public Nota anterior;
	}

	@Test
	public void nativeObjectFieldsTakeDatesNullsAndMissingParts() {
		Nota nota = new Nota();
		CosmosNativeObject obj = new CosmosNativeObject(nota);
		// The text date becomes a java.sql.Date in the field.
		obj.setValue("emitida", "2024-05-06");
		assertEquals("2024-05-06", nota.emitida.toString());
		obj.setValue("obs", null);
		assertEquals(null, nota.obs);
		// A path through a null field gives null instead of failing.
		assertEquals(null, obj.getValue("anterior.obs"));
	}

	@Test
	public void tableRowsBecomeFiles() throws Exception {
		// The record's nome fills '[nome]' in the content column, and the filename column names
		// the file written under 'saida'.
		assertEquals("true", new ScrLispProc().evaluate("(setq r (recnew)) (setq r.nome \"Ana\")"
				+ " (tblcontenttofiles \"saida\" (sqlopen \"SELECT 'oi [nome]' AS content, 'a.txt' AS filename\") \"content\" \"filename\" \"\" r)").getAsString());
		assertEquals("oi Ana", new String(Files.readAllBytes(new File(CosmosUtils.getCosmosPath(), "saida/a.txt").toPath())));
	}

	@Test
	public void jsonTextBecomesAnObjectAndBack() {
		// Covers escaped quotes, CR LF, a number, a boolean, null, a nested object and an array.
		// toString must give the text back exactly, so key order and escaping are kept.
		String json = "{\"nome\":\"Ana \\\"A\\\"\",\"linhas\":\"a\\r\\nb\",\"idade\":30,\"ativo\":true,\"nada\":null,"
				+ "\"end\":{\"cidade\":\"Rio\"},\"tags\":[\"x\",\"y\"]}";
		CosmosObject obj = (CosmosObject) JSONParser.parse(json);
		// The key is looked up without regard to case.
		assertEquals("a\r\nb", obj.getValue("LINHAS"));
		assertEquals(json, obj.toString());
		obj = (CosmosObject) JSONParser.parse("{\"u\":\"\\u00e9\\/x\",\"t\":1700000000000,\"e\":1e3}");
		assertEquals("é/x", obj.getValue("u"));
		assertEquals(1700000000000L, obj.getValue("t"));
		assertEquals(1000f, obj.getValue("e"));
		// The same JSON, with backslashes doubled and quotes escaped to fit a script string,
		// round-trips through jsonparse and jsontostr.
		assertEquals(json, new ScrLispProc().evaluate("(jsontostr (jsonparse \"" + json.replace("\\", "\\\\").replace("\"", "\\\"") + "\"))").getAsString());
	}

	/** The dirty rows go up as produtos#.pdb; received back, plain or zipped, they fill the table again. */
	@Test
	public void tableGoesOutAsPdbAndComesBack() throws Exception {
		// 40000 is above 32767, the largest signed 16-bit value. Rows one and three are dirty, and
		// only they must come back, as the count of 2 shows.
		dba.execSQL("INSERT INTO produtos (codigo, nome, tipo, ativo, alterado, __dirty) VALUES (40000, 'Café', 'X', 'N', '2024-05-06 15:30:00', 'Y')");
		dba.execSQL("INSERT INTO produtos (codigo, nome, tipo, ativo, alterado, __dirty) VALUES (2, 'Chá', 'Y', 'Y', '2024-05-07 08:00:00', 'N')");
		dba.execSQL("INSERT INTO produtos (codigo, nome, tipo, ativo, alterado, __dirty) VALUES (3, 'Mate', 'Z', 'Y', '2024-05-08 09:00:00', 'Y')");
		ScrLispProc proc = new ScrLispProc();
		// The true argument sends only the dirty rows.
		proc.evaluate("(setq ms (initmsync)) (msgeneratepdb ms \"produtos\" true)");
		File sent = new File(CosmosUtils.getCosmosPath() + "/msync/hhtopc/produtos#.pdb");
		assertTrue(sent.exists());

		File pctohh = new File(CosmosUtils.getCosmosPath() + "/msync/pctohh");
		pctohh.mkdirs();
		byte[] pdb = Files.readAllBytes(sent.toPath());
		// Each pass writes the file, plain and then zipped, and empties the table first, so the
		// rows seen come only from the conversion.
		for (String name : new String[]{"produtos.pdb", "produtos.z1.pdb"}) {
			Files.write(new File(pctohh, name).toPath(), name.contains(".z") ? zipped(pdb) : pdb);
			dba.execSQL("DELETE FROM produtos");
			assertEquals("true", proc.evaluate("(msconvertpdbs ms)").getAsString());
			assertFalse(new File(pctohh, name).exists());
			Cursor row = dba.openQuery("SELECT codigo, nome, tipo, ativo, alterado FROM produtos ORDER BY codigo DESC");
			assertEquals(name, 2, row.getCount());
			row.moveToFirst();
			assertEquals(40000, row.getInt(0));
			assertEquals("Café", row.getString(1));
			assertEquals("X", row.getString(2));
			assertEquals("N", row.getString(3));
			assertEquals("2024-05-06 15:30:00", row.getString(4));
			row.close();
		}
	}

	@Test
	public void db3FileIsMergedIntoTheDatabase() throws Exception {
		File pctohh = new File(CosmosUtils.getCosmosPath() + "/msync/pctohh");
		pctohh.mkdirs();
		SQLiteDatabase db3 = SQLiteDatabase.openOrCreateDatabase(new File(pctohh, "dados.db3"), null);
		db3.execSQL("CREATE TABLE rotas (codigo INTEGER, nome TEXT)");
		db3.execSQL("INSERT INTO rotas VALUES (7, 'Norte')");
		db3.close();
		// The .db3 file in the incoming folder becomes table rotas in the database and is then
		// removed.
		cosmos.android.msync.MobileSync.getInstance().convertPdbsToSql(pctohh.getPath());
		assertEquals("Norte", dba.execScalarSQL("SELECT nome FROM rotas WHERE codigo = 7"));
		assertFalse(new File(pctohh, "dados.db3").exists());
	}

	/** A plain .pdb as the sync server zips it: the header, infos and records deflated into one record. */
	private static byte[] zipped(byte[] pdb) throws Exception {
		// Reads the record count at offset 76 and the first record's start from the entry at 78;
		// with no records, the data start is the end of the file.
		ByteBuffer in = ByteBuffer.wrap(pdb);
		int records = in.getShort(76);
		int first = records > 0 ? in.getInt(78) : pdb.length;
		int appInfo = in.getInt(52);
		ByteArrayOutputStream inner = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(inner);
		out.write(pdb, 0, 78);
		out.writeShort(first - appInfo);
		// The bytes from the offset read at 52 up to the first record go in as one block, preceded
		// by their length.
		out.write(pdb, appInfo, first - appInfo);
		out.writeShort(0);
		for (int i = 0; i < records; i++) {
			int start = in.getInt(78 + i * 8);
			// Each record runs to the next entry's start, and the last one to the end of the file;
			// for example, starts 100 and 130 in a 150-byte file give lengths 30 and 20.
			int end = i + 1 < records ? in.getInt(78 + (i + 1) * 8) : pdb.length;
			// Each record's entry: the int at 82 + i × 8, then the record's length and its bytes.
			out.writeInt(in.getInt(82 + i * 8));
			out.writeShort(end - start);
			out.write(pdb, start, end - start);
		}
		// nowrap true gives raw deflate with no zlib header or checksum.
		Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
		deflater.setInput(inner.toByteArray());
		deflater.finish();
		// Twice the input plus 64 bytes holds all of the output, so one deflate call takes it.
		byte[] chunk = new byte[pdb.length * 2 + 64];
		int size = deflater.deflate(chunk);
		ByteArrayOutputStream outer = new ByteArrayOutputStream();
		DataOutputStream zout = new DataOutputStream(outer);
		// The outer file: 74 zero bytes, the int 1, 14 zero bytes, the deflated size, then the
		// deflated data as its one record.
		zout.write(new byte[74]);
		zout.writeInt(1);
		zout.write(new byte[8 + 2 + 4]);
		zout.writeInt(size);
		zout.write(chunk, 0, size);
		return outer.toByteArray();
	}
}
