/*
 * Serializable pair of role type and status text, stored in MyUsersModel's role list; toString
 * prints both.
 */
package com.lanlelia.nvchuang.community.used;

import java.io.Serializable;

/**
 * 角色实体类
 */
public class RoleModel implements Serializable {

    private String type;                                // 角色类型
    private String status;                                // 角色状态

    @Override
    public String toString() {
        return "RoleModel [type=" + type + ", status=" + status + "]";
    }
}
