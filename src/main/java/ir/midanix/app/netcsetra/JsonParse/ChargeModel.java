package ir.midanix.app.netcsetra.JsonParse;

import java.util.List;

/**
 * The reply of app/user/set/charge_type: the error flag and its messages.
 */
public class ChargeModel {
    private boolean error;
    private List<String> errors;

    public boolean isError() {
        return error;
    }

    public List<String> getErrors() {
        return errors;
    }
}
