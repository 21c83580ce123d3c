/*
 * Response copy of an activity record, built field by field from the user-model Activity2; the
 * no-argument constructor leaves empty-string ids, a zero date and read set to false.
 */
package br.com.welvilio.intoyou.model.response;

public class Activity2 extends BaseResponse {
	public transient Long serialVersionUID = 1L;
	public String id = "", userId = "",
			userIdItem = "", agentId = "";
	public long date = 0L;
	public int type;
	public boolean read = false;

	public Activity2() {
	}

	public Activity2(br.com.welvilio.intoyou.model.user.Activity2 activity) {
		this.id = activity.id;
		this.userId = activity.userId;
		this.userIdItem = activity.userIdItem;
		this.agentId = activity.agentId;
		this.date = activity.date;
		this.type = activity.type;
		this.read = activity.read;
	}
}
