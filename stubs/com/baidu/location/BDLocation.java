// Stand-in for the location SDK's BDLocation (the real SDK is not available here).
package com.baidu.location;

public class BDLocation {

    private int locType;
    private double latitude;
    private double longitude;
    private float radius;
    private String time;
    private String networkLocationType;
    private int userIndoorState;
    private String indoorTag;
    private String buildingId;
    private String floor;
    private String buildingName;
    private int indoorLocationSource;
    private boolean indoorLocMode;

    public BDLocation() {
    }

    public BDLocation(BDLocation other) {
        locType = other.locType;
        latitude = other.latitude;
        longitude = other.longitude;
        radius = other.radius;
        time = other.time;
        networkLocationType = other.networkLocationType;
        userIndoorState = other.userIndoorState;
        indoorTag = other.indoorTag;
        buildingId = other.buildingId;
        floor = other.floor;
        buildingName = other.buildingName;
        indoorLocationSource = other.indoorLocationSource;
        indoorLocMode = other.indoorLocMode;
    }

    public void setLocType(int locType) {
        this.locType = locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getNetworkLocationType() {
        return networkLocationType;
    }

    public void setNetworkLocationType(String networkLocationType) {
        this.networkLocationType = networkLocationType;
    }

    public void setUserIndoorState(int userIndoorState) {
        this.userIndoorState = userIndoorState;
    }

    public void setIndoorTag(String indoorTag) {
        this.indoorTag = indoorTag;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    public void setIndoorLocationSource(int indoorLocationSource) {
        this.indoorLocationSource = indoorLocationSource;
    }

    public void setIndoorLocMode(boolean indoorLocMode) {
        this.indoorLocMode = indoorLocMode;
    }
}
