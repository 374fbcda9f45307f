package channel;

import java.util.ArrayList;
import java.util.List;

/**
 * One channel entry of a server reply: its label, its two values (the first holds the
 * transaction data when the reply carries data instead of fields) and its fields.
 */
public class ChannelInfo {

    private String label;

    private String primaryValue;

    private String secondaryValue;

    private List<ChannelRule> rules = new ArrayList<ChannelRule>();

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPrimaryValue() {
        return primaryValue;
    }

    public void setPrimaryValue(String primaryValue) {
        this.primaryValue = primaryValue;
    }

    public String getSecondaryValue() {
        return secondaryValue;
    }

    public void setSecondaryValue(String secondaryValue) {
        this.secondaryValue = secondaryValue;
    }

    public List<ChannelRule> getRules() {
        return rules;
    }

    public void setRules(List<ChannelRule> rules) {
        this.rules = rules;
    }
}
