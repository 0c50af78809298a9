/*
 * Wraps the tbDevice table in short methods that each open a database through the shared dbCreat
 * helper, run one parameterised statement and close it again before returning. Writes go through
 * addDevice and the edit methods, which match rows by mac. Reads either build LedDevice objects
 * from full rows or return maps from mac to one column. No connection or cursor is kept between
 * calls, so the methods can be called in any order once the object is built.
 */
package com.norrovik.jingcaiyi.leddevice;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public class dbData {
    private static final String TAG = dbData.class.getSimpleName();
    /**
     * Shared by every method; it creates the table on first open and hands out the database
     * instances that each method closes itself.
     */
    private dbCreat dbHelper;

    public dbData(Context context) {
        // Building the helper does not open the file; that happens on the first
        // getReadableDatabase or getWritableDatabase call.
        dbHelper = new dbCreat(context);
    }


    /**
     * 增加设备
     */
    public void addDevice(String mac, String name, int status, int onoff, String cpassword, String devicenum, String devicetimeon, String devicetimeoff, String password) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "insert into tbDevice(mac,name,status,onoff,cpassword,devicenum,devicetimeon,devicetimeoff,password) values(?,?,?,?,?,?,?,?,?)";
        // The nine values bind to the placeholders in the order of the column list, and _id is
        // filled by autoincrement. Because every column is not null, a null string in any argument
        // makes SQLite reject the insert with a constraint error.
        db.execSQL(sql, new Object[]{mac, name, status, onoff, cpassword, devicenum, devicetimeon, devicetimeoff, password});
        db.close();
    }

    public void addDevice(LedDevice d) {
        // Copies the object's fields into the nine-argument overload; d.id is not passed, so the
        // new row gets a fresh _id.
        addDevice(d.mac, d.name, d.status, d.onoff, d.cpassword, d.devicenum, d.devicetimeon, d.devicetimeoff, d.password);
    }

    /**
     * 判断设备是否存在
     *
     * @param mac
     * @return
     */
    public boolean isDeviceExists(String mac) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        boolean flag = false;                //设备不存在
        String sql = "select mac from tbDevice where mac = ?";
        // Since mac is not unique, several rows may match; one is enough to return true.
        Cursor cur = db.rawQuery(sql, new String[]{mac});
        // On a fresh cursor this moves to the first row, and it returns false when the query
        // matched nothing.
        if (cur.moveToNext()) {
            flag = true;
        }
        cur.close();
        db.close();
        return flag;
    }

    /**
     * 删除灯
     *
     * @param mac
     */
    public void delDevice(String mac) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "delete from tbDevice where mac = ?";
        // Removes every row with this mac, not only one; with no match the statement changes
        // nothing.
        db.execSQL(sql, new Object[]{mac});
        db.close();
    }

    /**
     * 修改设备状态
     *
     * @param mac
     * @param status
     */
    public void editStatus(String mac, int status) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "update tbDevice set status=? where mac=?";
        // The new value binds first and mac second to match "set status=? where mac=?"; the other
        // edit methods follow the same order and change nothing when no row has that mac.
        db.execSQL(sql, new Object[]{status, mac});
        db.close();
    }

    /**
     * 修改设备名称
     *
     * @param mac
     * @param name
     */
    public void editName(String mac, String name) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "update tbDevice set name=? where mac=?";
        db.execSQL(sql, new Object[]{name, mac});
        db.close();
    }

    public void editTimeOn(String mac, String devicetimeon) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "update tbDevice set devicetimeon=? where mac=?";
        db.execSQL(sql, new Object[]{devicetimeon, mac});
        db.close();
    }

    public void editTimeOff(String mac, String devicetimeoff) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "update tbDevice set devicetimeoff=? where mac=?";
        db.execSQL(sql, new Object[]{devicetimeoff, mac});
        db.close();
    }

    public void editPassword(String mac, String password) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "update tbDevice set password=? where mac=?";
        db.execSQL(sql, new Object[]{password, mac});
        db.close();
    }

    public void editcPassword(String mac, String cpassword) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "update tbDevice set cpassword=? where mac=?";
        db.execSQL(sql, new Object[]{cpassword, mac});
        db.close();
    }

    public void editOnoff(String mac, int onoff) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "update tbDevice set onoff=? where mac=?";
        db.execSQL(sql, new Object[]{onoff, mac});
        db.close();
    }

    /**
     * 获取所有设备
     *
     * @return
     */
    public ArrayList<LedDevice> getMyDevices() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select _id,mac,name,status,onoff,cpassword,devicenum,devicetimeon,devicetimeoff,password from tbDevice";
        Cursor cur = db.rawQuery(sql, null);
        ArrayList<LedDevice> list = new ArrayList<LedDevice>();
        // An empty table leaves the loop at once and returns an empty list, never null.
        while (cur.moveToNext()) {
            LedDevice d = new LedDevice();
            // Indexes follow the select list: 0 is _id, 1 mac, 2 name, up to 9 password, so
            // reordering the select means renumbering every getter below.
            d.id = cur.getInt(0);
            d.mac = cur.getString(1);
            d.name = cur.getString(2);
            d.status = cur.getInt(3);
            d.onoff = cur.getInt(4);
            d.cpassword = cur.getString(5);
            d.devicenum = cur.getString(6);
            d.devicetimeon = cur.getString(7);
            d.devicetimeoff = cur.getString(8);
            d.password = cur.getString(9);
            list.add(d);
        }
        cur.close();
        db.close();
        return list;
    }

    /**
     * 将所有设备状态置为0
     */
    public void editStatus_All() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select _id,mac,name,status,onoff,cpassword,devicenum,devicetimeon,devicetimeoff,password from tbDevice";
        Cursor cur = db.rawQuery(sql, null);
        // For each row, mac at index 1 goes to editStatus, which opens its own writable database
        // and runs one update; three stored devices give three updates, each setting status to 0.
        while (cur.moveToNext()) {
            editStatus(cur.getString(1), 0);
        }
        cur.close();
        db.close();
    }

    /**
     * 通过mac获取单个设备
     *
     * @return
     */
    public LedDevice getMyDevice(String mac) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select _id,mac,name,status,onoff,cpassword,devicenum,devicetimeon,devicetimeoff,password from tbDevice where mac = ?";
        // Stays null when no row matches, so callers must check for null before reading fields.
        LedDevice d = null;
        Cursor cur = db.rawQuery(sql, new String[]{mac});
        // Only the first matching row is read; any further rows with the same mac are left unread.
        if (cur.moveToNext()) {
            d = new LedDevice();
            d.id = cur.getInt(0);
            d.mac = cur.getString(1);
            d.name = cur.getString(2);
            d.status = cur.getInt(3);
            d.onoff = cur.getInt(4);
            d.cpassword = cur.getString(5);
            d.devicenum = cur.getString(6);
            d.devicetimeon = cur.getString(7);
            d.devicetimeoff = cur.getString(8);
            d.password = cur.getString(9);
        }
        cur.close();
        db.close();
        return d;
    }

    /**
     * 获取设备状态
     *
     * @return
     */
    public HashMap<String, Integer> getDeviceStatus() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select mac,status from tbDevice";
        Cursor cur = db.rawQuery(sql, null);
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        while (cur.moveToNext()) {
            // The map is keyed by mac, so if two rows share a mac the later row's value replaces
            // the earlier one.
            map.put(cur.getString(0), cur.getInt(1));
        }
        cur.close();
        db.close();
        return map;
    }

    /**
     * 获取设备名称
     *
     * @return
     */
    public HashMap<String, String> getDeviceName() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The concatenation yields "select mac,name from tbDevice".
        String sql = "select mac," + "name" + " from tbDevice";
        Cursor cur = db.rawQuery(sql, null);
        HashMap<String, String> map = new HashMap<String, String>();
        while (cur.moveToNext()) {
            map.put(cur.getString(0), cur.getString(1));
        }
        cur.close();
        db.close();
        return map;
    }

    /**
     * 获取灯组密码
     *
     * @return
     */
    public HashMap<String, String> getDevicecPassword() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select mac,cpassword from tbDevice";
        Cursor cur = db.rawQuery(sql, null);
        HashMap<String, String> map = new HashMap<String, String>();
        while (cur.moveToNext()) {
            map.put(cur.getString(0), cur.getString(1));
        }
        cur.close();
        db.close();
        return map;
    }

    /**
     * 获取设备个数
     *
     * @return
     */
    public HashMap<String, String> getDeviceNum() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select mac,devicenum from tbDevice";
        Cursor cur = db.rawQuery(sql, null);
        HashMap<String, String> map = new HashMap<String, String>();
        while (cur.moveToNext()) {
            // devicenum is stored as text and returned as the raw string, without parsing.
            map.put(cur.getString(0), cur.getString(1));
        }
        cur.close();
        db.close();
        return map;
    }

    /**
     * 获取设备预约开启时间
     *
     * @return
     */
    public HashMap<String, String> getDeviceTimeon() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select mac,devicetimeon from tbDevice";
        Cursor cur = db.rawQuery(sql, null);
        HashMap<String, String> map = new HashMap<String, String>();
        while (cur.moveToNext()) {
            map.put(cur.getString(0), cur.getString(1));
        }
        cur.close();
        db.close();
        return map;
    }

    /**
     * 获取设备预约关闭时间
     *
     * @return
     */
    public HashMap<String, String> getDeviceTimeoff() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select mac,devicetimeoff from tbDevice";
        Cursor cur = db.rawQuery(sql, null);
        HashMap<String, String> map = new HashMap<String, String>();
        while (cur.moveToNext()) {
            map.put(cur.getString(0), cur.getString(1));
        }
        cur.close();
        db.close();
        return map;
    }

    public int getDeviceStatus(String mac) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select status from tbDevice where mac = ?";
        Cursor cur = db.rawQuery(sql, new String[]{mac});
        // Stays 0 when no row matches, the same as a stored status of 0, so this return cannot
        // tell a missing device from status 0.
        int status = 0;
        if (cur.moveToNext()) {
            status = cur.getInt(0);
        }
        cur.close();
        db.close();
        return status;
    }

    public int getDeviceOnoff(String mac) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select onoff from tbDevice where mac = ?";
        Cursor cur = db.rawQuery(sql, new String[]{mac});
        // Like getDeviceStatus(String), a missing mac and a stored onoff of 0 both return 0.
        int onoff = 0;
        if (cur.moveToNext()) {
            onoff = cur.getInt(0);
        }
        cur.close();
        db.close();
        return onoff;
    }
}
