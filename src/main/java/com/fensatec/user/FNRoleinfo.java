/*
 * Keeps one game role as the game reported it; the id is stored as given and, when it is numeric,
 * also as an int.
 */
package com.fensatec.user;

import android.util.Log;

/**
 * 角色信息
 */
public class FNRoleinfo {
    public int ZoneId;                          // 区服
    public int RoleId;                          // 角色ID, 0 when RoleIdStr is not a number
    public String RoleIdStr;                    // 角色ID as the game gave it
    public int Level;                           // 等级
    public String Name;                         // 角色名
    public boolean IsGs;                        // 是否GS
    public String Uid;                          // 游戏的用户ID
    public String Avatar;                       // 头像
    public long OpenZoneTime;                   // 开服时间

    public FNRoleinfo(int zoneId, String roleId, int level, String name, boolean isGs, String uid, String avatar, long openZoneTime) {
        ZoneId = zoneId;
        RoleIdStr = roleId;
        try {
            // parseInt throws on "", on non-digits, on null and on values beyond int range, such
            // as "abc" or "3000000000"; RoleId then stays 0 and only RoleIdStr holds the id.
            RoleId = Integer.parseInt(roleId);
        } catch (NumberFormatException e) {
            Log.d("FNRoleinfo", "roleId is not a number:" + roleId);
        }
        Level = level;
        Name = name;
        IsGs = isGs;
        Uid = uid;
        Avatar = avatar;
        OpenZoneTime = openZoneTime;
    }

    public String getRoleId() {
        return RoleIdStr;
    }
}
