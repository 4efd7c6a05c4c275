/*
 * Builds the comma-separated seed address list for a Spring bean from a configured string, adding
 * the default port to each entry that names no port.
 */
package com.pb.spectrum.platform.server.common.network;

import org.springframework.beans.factory.FactoryBean;

public class SeedAddressFactoryBean implements FactoryBean<String> {

    private String addresses;
    private int defaultPort;

    /**
     * @param addresses the addresses to set
     */
    public void setAddresses(String addresses) {
        this.addresses = addresses;
    }

    /**
     * @param defaultPort the defaultPort to set
     */
    public void setDefaultPort(int defaultPort) {
        this.defaultPort = defaultPort;
    }

    /* (non-Javadoc)
     * @see org.springframework.beans.factory.FactoryBean#getObject()
     */
    @Override
    public String getObject() {

        String result = "";
        // Null, empty, or a value still starting with "${" (an unresolved property placeholder) is
        // rejected with IllegalArgumentException instead of producing an empty list.
        if (this.addresses != null && !this.addresses.isEmpty() && !this.addresses.startsWith("${")) {

            StringBuilder seedsString = new StringBuilder();

            String[ ] seedTokens = this.addresses.split("[,]");
            boolean first = true;
            for (String token : seedTokens) {
                if (!first) {
                    seedsString.append(",");
                }
                first = false;
                seedsString.append(token.trim());

                // Example: addresses "hostA, hostB:9000" with defaultPort 7000 gives
                // "hostA:7000,hostB:9000". A defaultPort of zero or less leaves entries without a
                // port bare.
                if (!token.contains(":") && this.defaultPort > 0) {
                    seedsString.append(":").append(this.defaultPort);
                }
            }

            result = seedsString.toString();
        }
        else {
            throw new IllegalArgumentException("Invalid address list: " + this.addresses);
        }

        return result;

    }

    /* (non-Javadoc)
     * @see org.springframework.beans.factory.FactoryBean#getObjectType()
     */
    @Override
    public Class<?> getObjectType() {
        return String.class;
    }

}
