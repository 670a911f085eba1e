// Stand-in for Huawei IAP's IsEnvReadyResult: the answer that the IAP environment is ready.
package com.huawei.hms.iap.entity;

public class IsEnvReadyResult {
}
