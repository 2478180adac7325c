/*
 * Keeps one NetworkManager per process, tied to the NetworkConfig of the first initialize call,
 * and every RequestFactory it creates uses that config's Context.
 */
package com.sina.jr.newshare.lib.network.jr;

/**
 * Network管理器
 * <p/>
 * initialize : 通过Builder模式传入网络通用参数
 * createRequestFactory : 获取一个RequestFactory来发送请求
 */
public class NetworkManager {

    static NetworkManager instance = null;

    private final NetworkConfig config;

    public NetworkManager(NetworkConfig config) {
        this.config = config;
    }

    /**
     * Throws IllegalArgumentException until initialize has run. It locks the class, as initialize
     * does.
     */
    public synchronized static NetworkManager getInstance() {
        if (instance == null) {
            throw new IllegalArgumentException("Network not instance yet.");
        }
        return instance;
    }


    /**
     * Only the first call creates the instance; later calls return it and ignore their config
     * argument.
     */
    public synchronized static NetworkManager initialize(NetworkConfig config) {

        if (instance == null) {
            instance = new NetworkManager(config);
        }

        return instance;
    }


    /**
     * Returns a new factory on each call, all sharing the config's Context.
     */
    public RequestFactory createRequestFactory() {

        if (config == null) {
            throw new IllegalArgumentException("Config must not be null.");
        }

        return new RequestFactory(config.getContext());
    }
}
