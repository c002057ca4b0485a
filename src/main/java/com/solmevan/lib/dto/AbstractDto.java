/*
 * Makes every implementing DTO Serializable while adding no methods.
 */
package com.solmevan.lib.dto;

import java.io.Serializable;

public interface AbstractDto extends Serializable {
}
