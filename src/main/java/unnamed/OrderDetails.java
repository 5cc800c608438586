/*
 * Plain holder of six public String fields, with no methods or checks.
 */
package unnamed;

public class OrderDetails {

	public String orderId;
	public String customerName;
	public String time;
	public String date;

	public String description;
	public String amount;

}
