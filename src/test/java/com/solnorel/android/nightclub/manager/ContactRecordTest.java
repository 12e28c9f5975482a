package com.solnorel.android.nightclub.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.solnorel.android.nightclub.helper.DatabaseHelper;
import com.solnorel.android.nightclub.orm.ContactRecord;

import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The contact store as UserContactChangeReceiver and the message list use it: rows of one signed-in
 * user (masterMobile), found by mobile and EM username, with the friend flag reset per load.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactRecordTest {

    @After
    public void tearDown() {
        OpenHelperManager.releaseHelper();
    }

    @Test
    public void storesAndQueriesContactsOfTheSignedInUser() throws Exception {
        DatabaseHelper helper = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
        Dao<ContactRecord, Integer> dao = helper.getDao(ContactRecord.class);

        ContactRecord record = new ContactRecord();
        record.setMasterMobile("13800000007");
        record.setMobile("13900000001");
        record.setEmUsername("em1");
        record.setSex(AppUser.Sex.BOY);
        record.setVipLevel(AppUser.VipLevel.NORMAL_USER);
        record.setAge(25);
        record.setFriend(true);
        record.setLastUpdateTime(new Date());
        assertTrue(dao.createOrUpdate(record).isCreated());

        UpdateBuilder<ContactRecord, Integer> update = dao.updateBuilder();
        update.updateColumnValue("friend", false);
        update.where().eq("masterMobile", "13800000007");
        update.update();

        ContactRecord found = dao.queryForFirst(dao.queryBuilder().where().eq("masterMobile", "13800000007").and()
                .eq("mobile", "13900000001").prepare());
        assertFalse(found.isFriend());
        assertEquals(AppUser.Sex.BOY, found.getSex());
        assertEquals(25, found.getAge());

        found.setFriend(true);
        assertTrue(dao.createOrUpdate(found).isUpdated());
        List<ContactRecord> mine = dao.query(dao.queryBuilder().where().eq("masterMobile", "13800000007").prepare());
        assertEquals(1, mine.size());
        assertEquals("em1", mine.get(0).getEmUsername());
        assertEquals(0, dao.query(dao.queryBuilder().where().eq("masterMobile", "other").prepare()).size());
    }
}
