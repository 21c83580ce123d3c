/*
 * Response whose only payload is an image URL, empty by default.
 */
package br.com.welvilio.intoyou.model.response;

public class ImageResponse extends BaseResponse {
	public transient Long serialVersionUID = 1L;
	public String imageUrl = "";
}
