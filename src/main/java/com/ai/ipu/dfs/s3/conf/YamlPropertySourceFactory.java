package com.ai.ipu.dfs.s3.conf;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.springframework.beans.factory.config.YamlPropertiesFactoryBean;
import org.springframework.core.env.PropertiesPropertySource;
import org.springframework.core.env.PropertySource;
import org.springframework.core.io.support.EncodedResource;
import org.springframework.core.io.support.PropertySourceFactory;

/**
 * Loads a YAML resource as a property source. A missing resource throws FileNotFoundException, which
 * Spring skips when the source has ignoreResourceNotFound = true.
 */
public class YamlPropertySourceFactory implements PropertySourceFactory {

    @Override
    public PropertySource<?> createPropertySource(String name, EncodedResource resource) throws IOException {
        if (!resource.getResource().exists()) {
            throw new FileNotFoundException(resource.getResource().getDescription());
        }
        YamlPropertiesFactoryBean factory = new YamlPropertiesFactoryBean();
        factory.setResources(resource.getResource());
        return new PropertiesPropertySource(name != null ? name : resource.getResource().getDescription(), factory.getObject());
    }
}
