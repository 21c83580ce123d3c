/*
 * Shared error message, error code and success flag; success starts false.
 */
package br.com.welvilio.intoyou.model.response;

import java.io.Serializable;

public class BaseResponse implements Serializable {
	public String msgErro = "", cdErro = "";
	public boolean sucesso = false;
}
