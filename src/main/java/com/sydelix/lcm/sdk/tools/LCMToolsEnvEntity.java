package com.sydelix.lcm.sdk.tools;

/**
 * One row of the env list: the name shown, the env and sandbox values stored when it is picked,
 * and whether it is the checked row.
 */
public class LCMToolsEnvEntity {
    private String name;
    private String env;
    private String sandbox;
    private boolean checked;

    public LCMToolsEnvEntity(String name, String env, String sandbox) {
        this.name = name;
        this.env = env;
        this.sandbox = sandbox;
    }

    public String getName() {
        return name;
    }

    public String getEnv() {
        return env;
    }

    public String getSandbox() {
        return sandbox;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
