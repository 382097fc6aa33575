/*
 * One language entry: a drawable resource id for the flag, a display name and shortname.
 */
package com.midazo.k9winmy.adapter

class UserLanguage(val flag: Int, val name: String, val shortname: String)
