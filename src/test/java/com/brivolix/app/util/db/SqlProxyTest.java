/*
 * Exercises SqlProxy over SQLDroid: a table is written with parameters of many Java types, read
 * back through query as maps of column label to value, and the errors raised for misuse are
 * checked. setUp creates the database folder the proxy expects and opens the proxy from
 * MyApplication. tearDown closes it and removes only the folders setUp created.
 */
package com.brivolix.app.util.db;

import com.brivolix.app.MyApplication;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.sql.Timestamp;
import java.util.*;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SqlProxyTest {

    // SqlProxy opens /data/data/<name>/sqldroid.db; SQLite wants the folder to exist.
    private static final String NAME = "com.brivolix.app.sqltest";
    private final File dir = new File("/data/data/" + NAME);
    /**
     * For example, if /data exists but /data/data does not, made is /data/data.
     */
    private File made; // the outermost folder this test makes
    private SqlProxy proxy;

    @Before
    public void setUp() throws Exception {
        // Walks up from dir until the parent exists, leaving made at the outermost missing folder.
        for (made = dir; !made.getParentFile().exists(); made = made.getParentFile()) { }
        // mkdirs returns false if dir already exists, so leftovers from an earlier run fail here.
        assertTrue(dir.mkdirs());
        proxy = MyApplication.me().sqlProxyGet();
        proxy.open(NAME);
    }

    @After
    public void tearDown() {
        proxy.close();
        // Deletes files first, because a folder can only be deleted once it is empty.
        for (File f : dir.listFiles()) f.delete();
        // Deletes upwards and stops after made, or at the first folder that cannot be deleted.
        for (File f = dir; f.delete() && !f.equals(made); f = f.getParentFile()) { }
    }

    /**
     * Returns the message of the exception query throws, or null when the query succeeds.
     */
    private String error(SqlProxy p, String sql, Object... params) {
        try {
            p.query(null, SqlCommand.create(sql, params));
            return null;
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    @Test
    public void typedRowsGoInAndComeBack() throws Exception {
        proxy.update(SqlCommand.create("create table item (id integer, flag integer, tiny integer, big integer,"
                + " small integer, ch text, name text, price real, weight real, data blob, at text)", null));
        for (int id = 1; id <= 2; id++) {
            // Each insert of one row must report 1.
            assertEquals(1, proxy.update(new SqlCommand("insert into item values (?,?,?,?,?,?,?,?,?,?,?)", new Object[]{id, true,
                    (byte) 7, 8L, (short) 3, 'x', "苹果", 1.5f, 2.25d, new byte[]{1, 2}, Timestamp.valueOf("2020-01-02 10:11:12.5")})));
        }
        List<Map<String, Object>> rows = proxy.query(null, SqlCommand.create(
                "  SELECT id, flag, tiny, big, small, ch, name AS label, price, weight, data, at FROM item where id > ? order by id", new Object[]{0}));
        assertEquals(2, rows.size());
        Map<String, Object> row = rows.get(1);
        // Removed before the map comparison, because a byte array only equals itself inside
        // Map.equals.
        assertArrayEquals(new byte[]{1, 2}, (byte[]) row.remove("data"));
        // SQLDroid reports INTEGER, FLOAT (every REAL), VARCHAR or BLOB by the stored value
        assertEquals(Map.of("id", 2, "flag", 1, "tiny", 7, "big", 8, "small", 3, "ch", "x", "label", "苹果",
                "price", 1.5f, "weight", 2.25f, "at", "2020-01-02 10:11:12.5"), row);
        // SQLDroid on this SDK finds no changed-row count and reports 1 for every write
        assertEquals(1, proxy.update(SqlCommand.create("update item set name = ?", new Object[]{"梨"})));
        assertEquals("梨", proxy.query(null, SqlCommand.create("select name from item where id = 1", null)).get(0).get("name"));
    }

    @Test
    public void misuseRaisesErrors() throws Exception {
        proxy.update(SqlCommand.create("create table t (a integer)", null));
        // query refuses any SQL that does not start with select, before touching the database.
        assertEquals("the input sql dosen't start with select !", error(proxy, "delete from t"));
        // A plain Object parameter has no type mapping, so it is refused.
        assertEquals("SQL参数中包含不支持的自动映射数据类型：Object", error(proxy, "select * from t where a = ?", new Object()));
        proxy.update(SqlCommand.create("insert into t values (?)", new Object[]{null})); // null is stored as NULL
        assertEquals(1, proxy.query(null, SqlCommand.create("select count(*) as n from t where a is null", null)).get(0).get("n"));
        // SQLDroid types a NULL value as Types.NULL, which is not mapped
        assertEquals("SQL结果集中包含不支持的自动映射数据类型：0", error(proxy, "select max(a) as m from t"));
        // A proxy that was never opened has no connection.
        assertEquals("No connection has been created !", error(new SqlProxy(), "select 1"));
    }
}
