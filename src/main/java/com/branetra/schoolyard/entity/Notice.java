/*
 * Empty serializable notice type that has a fixed serialVersionUID and no fields.
 */
package com.branetra.schoolyard.entity;

import java.io.Serializable;

public class Notice implements Serializable{

	private static final long serialVersionUID = -2557867561163291793L;

}
