/*
 * Plain holder of six public String fields, each starting out null.
 */
package unnamed;

public class TransactionItem {

	public String balance;
	public String time;
	public String reference;
	public String status;
	public String total;
	public String orderId;

}
