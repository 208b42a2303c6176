/*
 * Holds fixed strings and numbers shared by the client: package name, log tag and client version.
 */
package com.lge.cloudhub.client.config;

public class CloudHubConst {

	public static final String PACKAGE_NAME = "com.lge.cloudhub";

	public static final String LOG_TAG_NAME = "CloudHub Client";

	public static final String CLIENT_VERSION_NAME = "1.7.1";

	public static final int CLIENT_VERSION_CODE = 107001;

}
