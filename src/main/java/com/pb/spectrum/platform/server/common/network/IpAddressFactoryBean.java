/*
 * Supplies the host IP address as a Spring String bean. A configured address is returned
 * unchanged, while a missing or empty one is resolved through InetUtil and stored.
 */
package com.pb.spectrum.platform.server.common.network;

import com.pb.spectrum.platform.server.common.InetUtil;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.FactoryBean;

public class IpAddressFactoryBean implements FactoryBean<String> {

    private static final Logger logger = LoggerFactory.getLogger(IpAddressFactoryBean.class);

    private String address;

    /**
     * @param address the address to set
     */
    public void setAddress(String address) {
        this.address = address;
    }

    /* (non-Javadoc)
     * @see org.springframework.beans.factory.FactoryBean#getObject()
     */
    @Override
    public String getObject() throws IOException {

        // Only null or empty triggers resolution. The result replaces the field, so later calls
        // reuse it once it is non-empty, and each call logs the address it returns.
        if (this.address == null || this.address.isEmpty()) {
            this.address = InetUtil.resolveAddress(this.address);
        }
        logger.info("IP Address: {}", this.address);
        return this.address;

    }

    /* (non-Javadoc)
     * @see org.springframework.beans.factory.FactoryBean#getObjectType()
     */
    @Override
    public Class<?> getObjectType() {
        return String.class;
    }

    /* (non-Javadoc)
     * @see org.springframework.beans.factory.FactoryBean#isSingleton()
     */
    @Override
    public boolean isSingleton() {
        return true;
    }


}
