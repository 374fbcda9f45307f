package settings;

/**
 * The weights and host scores the client risk score is computed from: for each known server
 * (production, backup, API, staging) its expected host and the score it adds, and the weight of
 * each risk item and of each group of items.
 */
public class ScoreSettings {

    private double platformWeight;

    private double environmentWeight;

    private double deviceWeight;

    private double pinWeight;

    private double group1Weight;

    private double group2Weight;

    private double group3Weight;

    private String productionHost;

    private double productionScore;

    private String backupHost;

    private double backupScore;

    private String apiHost;

    private double apiScore;

    private String stagingHost;

    private double stagingScore;

    public double getPlatformWeight() {
        return platformWeight;
    }

    public double getEnvironmentWeight() {
        return environmentWeight;
    }

    public double getDeviceWeight() {
        return deviceWeight;
    }

    public double getPinWeight() {
        return pinWeight;
    }

    public double getGroup1Weight() {
        return group1Weight;
    }

    public double getGroup2Weight() {
        return group2Weight;
    }

    public double getGroup3Weight() {
        return group3Weight;
    }

    public String getProductionHost() {
        return productionHost;
    }

    public double getProductionScore() {
        return productionScore;
    }

    public String getBackupHost() {
        return backupHost;
    }

    public double getBackupScore() {
        return backupScore;
    }

    public String getApiHost() {
        return apiHost;
    }

    public double getApiScore() {
        return apiScore;
    }

    public String getStagingHost() {
        return stagingHost;
    }

    public double getStagingScore() {
        return stagingScore;
    }
}
