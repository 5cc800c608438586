/*
 * Plain holder of five public String fields, with no methods or checks.
 */
package unnamed;

public class AccountInfo {

	public String name;
	public String code;
	public String address;
	public String email;
	public String phone;

}
