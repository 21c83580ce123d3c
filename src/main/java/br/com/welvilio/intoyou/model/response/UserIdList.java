/*
 * Response carrying just a list of user id strings, empty by default.
 */
package br.com.welvilio.intoyou.model.response;

import java.util.ArrayList;
import java.util.List;

public class UserIdList extends BaseResponse {
	public transient Long serialVersionUID = 1L;
	public List<String> listUsers = new ArrayList<String>();
}
