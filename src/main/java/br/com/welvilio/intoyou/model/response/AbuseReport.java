/*
 * Response payload that copies agent id, abuse id and reason from the user-model abuse report of
 * the same simple name.
 */
package br.com.welvilio.intoyou.model.response;

public class AbuseReport extends BaseResponse {
	public String agentId = "", abuseId = "";
	public int reason;

	public AbuseReport(
			br.com.welvilio.intoyou.model.user.AbuseReport abuseReport) {
		this.agentId = abuseReport.agentId;
		this.abuseId = abuseReport.abuseId;
		this.reason = abuseReport.reason;
	}
}
