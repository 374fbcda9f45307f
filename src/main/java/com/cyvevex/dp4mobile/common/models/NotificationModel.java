package com.cyvevex.dp4mobile.common.models;

import strings.StringTable;

import java.io.Serializable;

/**
 * Identifies a notification by serial, TDS action id, challenge key and secure channel action id.
 * The name is kept only for display.
 */
public class NotificationModel implements Serializable {

    /**
     * The Constructor.
     *
     * @param notificationIdentifier The notification identifier
     * @param name                   The task name
     * @param challengeKey           The challenge key
     * @param secureChannelActionId  The secure channel action Id
     */
    public NotificationModel(String notificationIdentifier, String name, String challengeKey, String secureChannelActionId) {
        serial = notificationIdentifier;
        this.name = name;
        // This constructor always uses the fixed TDS action id from string 2435.
        tdsActionId = StringTable.get(2435);
        this.challengeKey = challengeKey;
        this.secureChannelActionId = secureChannelActionId;
    }

    /**
     * The Constructor.
     *
     * @param notificationIdentifier The notification identifier
     * @param name                   The task name
     * @param tdsActionId            The TDS action Id
     */
    public NotificationModel(String notificationIdentifier, String name, String tdsActionId) {
        serial = notificationIdentifier;
        this.name = name;
        this.tdsActionId = tdsActionId;
        // This constructor sets both the challenge key and the secure channel action id to the
        // fixed string 2434.
        challengeKey = StringTable.get(2434);

        this.secureChannelActionId = challengeKey;
    }

    /**
     * Gets the challenge key.
     *
     * @return the challenge key
     */
    public String getChallengeKey() {
        return challengeKey;
    }

    /**
     * Gets the name.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the secure channel action id.
     *
     * @return the secure channel action id
     */
    public String getSecureChannelActionId() {
        return secureChannelActionId;
    }

    /**
     * Gets the serial.
     *
     * @return the serial
     */
    public String getSerial() {
        return serial;
    }

    /**
     * Gets the TDS action id.
     *
     * @return the TDS action id
     */
    public String getTdsActionId() {
        return tdsActionId;
    }

    /**
     * Checks if a notification model object match another one.
     *
     * @param notificationModel Object to compare with
     * @return True if match
     */
    public boolean matches(NotificationModel notificationModel) {
        // The name is not compared. A null argument, or a null field on the argument, throws
        // NullPointerException.
        return notificationModel.getSerial().equals(serial) && notificationModel.getTdsActionId().equals(tdsActionId) && notificationModel.getChallengeKey().equals(challengeKey) && notificationModel.getSecureChannelActionId().equals(secureChannelActionId);
    }

    /**
     * The serial.
     */
    private String serial;

    /**
     * The name.
     */
    private String name;

    /**
     * The TDS action id.
     */
    private String tdsActionId;

    /**
     * The challenge key.
     */
    private String challengeKey;

    /**
     * The secure channel action id.
     */
    private String secureChannelActionId;

}
