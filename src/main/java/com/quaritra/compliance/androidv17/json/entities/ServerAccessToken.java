/*
 * Holds a server access token with its expiry date and claims, read from the JSON keys Token,
 * ExpiredDate and Claims.
 */
package com.quaritra.compliance.androidv17.json.entities;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class ServerAccessToken {

	@SerializedName("Token")
	public String token;

	@SerializedName("ExpiredDate")
	public Date expiredDate;

	@SerializedName("Claims")
	public String claims;

	/**
	 * Copy constructor that copies the three field references, so the argument must be non-null.
	 */
	public ServerAccessToken(ServerAccessToken token) {
		this.token = token.token;
		this.expiredDate = token.expiredDate;
		this.claims = token.claims;
	}

	public ServerAccessToken() {
	}
}
