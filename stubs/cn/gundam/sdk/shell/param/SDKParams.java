package cn.gundam.sdk.shell.param;

import java.util.TreeMap;

/**
 * Stand-in for the UC game SDK's named parameters of a call.
 */
public class SDKParams extends TreeMap<String, Object> {
}
