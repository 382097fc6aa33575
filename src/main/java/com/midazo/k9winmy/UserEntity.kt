/*
 * Each nested class mirrors one JSON answer; the login answer nests its session id and user id
 * under data.
 */
package com.midazo.k9winmy

// Gson models of the servers' answers
class UserEntity {
    class DomainInfo(val code: String)

    class MineUserInfo(val code: String, val data: Data)

    class Data(val session_id: String, val user_id: String)

    class DataLogout(val code: String)
}
