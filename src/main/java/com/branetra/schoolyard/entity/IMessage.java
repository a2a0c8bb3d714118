/*
 * Empty serializable message type that has a fixed serialVersionUID and no fields.
 */
package com.branetra.schoolyard.entity;

import java.io.Serializable;

public class IMessage implements Serializable {

	private static final long serialVersionUID = -8131459180253121481L;

}
