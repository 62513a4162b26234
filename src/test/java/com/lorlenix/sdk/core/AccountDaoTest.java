/*
 * Robolectric tests that save accounts through AccountDao and read them back with
 * GameTestBase.saved(), checking order, every column, and per-uid updates and deletes. Before each
 * test, SdkUtils is given the sandbox application so the database has a context. Short sleeps
 * between writes keep their times apart, so the newest-first order checked afterwards does not
 * depend on two writes sharing a timestamp.
 */
package com.lorlenix.sdk.core;

import static com.lorlenix.sdk.testing.GameTestBase.saved;
import static org.junit.Assert.assertEquals;

import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.db.AccountDao;
import com.lorlenix.sdk.utils.SdkUtils;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Saved accounts feed the visitor login and the account switcher, newest first. */
@RunWith(RobolectricTestRunner.class)
public class AccountDaoTest {

    @Before
    public void setUp() {
        // SdkUtils must hold the application before any AccountDao call.
        SdkUtils.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void savedAccountsComeBackNewestFirstWithEveryColumn() throws Exception {
        // Arguments are uid, account, password, token, login type and phone, in the order the
        // assertions below read them back.
        AccountDao.saveAccount("u1", "guest1", "pwd1", "t1", "0", "");
        Thread.sleep(5);
        AccountDao.saveAccount("u2", "acc2", "pwd2", "t2", "1", "13800000000");

        List<UserInfo> list = saved();
        assertEquals(2, list.size());
        UserInfo first = list.get(0);
        assertEquals("u2", first.getUid());
        assertEquals("acc2", first.getAccount());
        assertEquals("pwd2", first.getPwd());
        assertEquals("t2", first.getToken());
        assertEquals("1", first.getLoginType());
        assertEquals("13800000000", first.getPhone());
        // The earlier save comes second.
        assertEquals("u1", list.get(1).getUid());
    }

    @Test
    public void savingAKnownUidUpdatesItsRowAndMovesItToTheTop() throws Exception {
        AccountDao.saveAccount("u1", "guest1", "pwd1", "t1", "0", "");
        Thread.sleep(5);
        AccountDao.saveAccount("u2", "acc2", "pwd2", "t2", "1", "");
        Thread.sleep(5);
        // Saving the same uid again adds no third row. The fields are replaced, and the row moves
        // ahead of u2 even though u2 was written after the first u1.
        AccountDao.saveAccount("u1", "guest1", "pwd1", "t1-new", "0", "13900000000");

        List<UserInfo> list = saved();
        assertEquals(2, list.size());
        assertEquals("u1", list.get(0).getUid());
        assertEquals("t1-new", list.get(0).getToken());
        assertEquals("13900000000", list.get(0).getPhone());
    }

    @Test
    public void tokenAndPasswordUpdatesTouchOnlyTheirRowAndUnknownUidsAreIgnored() throws Exception {
        AccountDao.saveAccount("u1", "guest1", "pwd1", "t1", "0", "");
        Thread.sleep(5);
        AccountDao.saveAccount("u2", "acc2", "pwd2", "t2", "1", "");
        Thread.sleep(5);
        // u1 ends up first even though u2 was saved later, so these updates also refresh its place
        // in the order.
        AccountDao.updateToken("u1", "t1-new");
        Thread.sleep(5);
        AccountDao.updatePassword("u1", "pwd1-new");
        // A uid with no row changes nothing and adds nothing, so the size stays 2.
        AccountDao.updateToken("nobody", "x");

        List<UserInfo> list = saved();
        assertEquals(2, list.size());
        assertEquals("u1", list.get(0).getUid());
        assertEquals("t1-new", list.get(0).getToken());
        assertEquals("pwd1-new", list.get(0).getPwd());
        assertEquals("guest1", list.get(0).getAccount());
        assertEquals("t2", list.get(1).getToken());
        assertEquals("pwd2", list.get(1).getPwd());
    }

    @Test
    public void deleteRemovesOnlyTheMatchingUid() {
        AccountDao.saveAccount("u1", "guest1", "pwd1", "t1", "0", "");
        AccountDao.saveAccount("u2", "acc2", "pwd2", "t2", "1", "");

        // deleteAccount takes an SQL where clause with placeholder arguments.
        AccountDao.deleteAccount("uid = ?", new String[]{"u1"});

        List<UserInfo> list = saved();
        assertEquals(1, list.size());
        assertEquals("u2", list.get(0).getUid());
    }
}
