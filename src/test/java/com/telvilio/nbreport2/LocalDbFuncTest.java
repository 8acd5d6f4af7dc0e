/*
 * Exercises the local SQLite helper against the app's own database. RunSqlOnlyOne yields the first
 * value as text, or empty text when there is no row, the value is null or the SQL fails.
 * RunSqlDataTable yields rows as maps, or null for no rows or failing SQL. The last test rebuilds
 * the tables through the open helper's upgrade.
 */
package com.telvilio.nbreport2;

import android.database.sqlite.SQLiteDatabase;

import com.telvilio.nbreport2.Common.LocalDbCreate;
import com.telvilio.nbreport2.Common.LocalDbFunc;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class LocalDbFuncTest extends AppTestBase {
    private final LocalDbFunc db = new LocalDbFunc();

    @Test
    public void onlyOneGivesEmptyTextForNoRowNullOrBadSql() {
        assertEquals("x", db.RunSqlOnlyOne("select 'x'"));
        // APP_VERSION holds no rows here, so this covers the no-row case.
        assertEquals("", db.RunSqlOnlyOne("select USER_ID from APP_VERSION"));
        assertEquals("", db.RunSqlOnlyOne("select null"));
        assertEquals("", db.RunSqlOnlyOne("select * from NO_SUCH_TABLE"));
    }

    @Test
    public void dataTableGivesNullForNoRowsOrBadSql() {
        assertEquals("x", db.RunSqlDataTable("select 'x' as A").get(0).get("A"));
        assertNull(db.RunSqlDataTable("select * from APP_VERSION"));
        assertNull(db.RunSqlDataTable("select * from NO_SUCH_TABLE"));
    }

    @Test
    public void upgradeMakesTheTablesAnew() {
        LocalDbCreate helper = LocalDbCreate.getsQLiteOpenHelper();
        SQLiteDatabase old = helper.getWritableDatabase();
        // FOLDER_MSTR is replaced by a table lacking PATH, so counting PATH after onUpgrade only
        // works if the upgrade dropped and recreated it.
        old.execSQL("DROP TABLE FOLDER_MSTR");
        old.execSQL("CREATE TABLE FOLDER_MSTR (FOLDER_NO TEXT)");
        helper.onUpgrade(old, 1, 2);
        assertEquals("0", db.RunSqlOnlyOne("select count(PATH) from FOLDER_MSTR"));
    }
}
