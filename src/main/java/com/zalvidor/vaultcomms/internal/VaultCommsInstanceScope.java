package com.zalvidor.vaultcomms.internal;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

/**
 * Scope for dependency injection within vault comms
 */

@Scope
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface VaultCommsInstanceScope {
}
