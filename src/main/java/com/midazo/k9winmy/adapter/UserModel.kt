/*
 * Holds a single name and nothing else.
 */
package com.midazo.k9winmy.adapter

class UserModel(val name: String)
