/*
 * Stand-in for com.elsatix.cloud.easylink.EasyLinkPlus of MXCHIP's EasyLink library (an outside
 * vendor library that no package registry serves). ITACloudLocalService only declares a field of
 * this type and never uses it, so the class has no members.
 */
package com.elsatix.cloud.easylink;

public class EasyLinkPlus {
}
