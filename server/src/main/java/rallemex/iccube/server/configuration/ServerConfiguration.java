package rallemex.iccube.server.configuration;

import rallemex.iccube.configuration.OlapConfigurationErrorCode;
import rallemex.iccube.configuration.OlapConfigurationException;
import rallemex.iccube.server.ai.AIComponentConfiguration;
import rallemex.iccube.server.configuration.ai.IcCubeAIConfiguration;
import rallemex.iccube.server.gvi.GviComponentConfiguration;
import rallemex.iccube.server.mcp.MCPComponentConfiguration;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlTransient;

import java.io.Serializable;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The server configuration file (XML, read with JAXB): the port served on 127.0.0.1, an optional
 * system announcement, the GVI and AI forwarding sections, the users, the AI chat section, the
 * schema files (named relative to the configuration file) and the MCP section.
 */
@XmlRootElement(name = "server")
@XmlAccessorType(XmlAccessType.FIELD)
public class ServerConfiguration {

    /**
     * A port of 0 lets the connector pick a free port.
     */
    @XmlAttribute(name = "port", required = true)
    private int port;

    @XmlElement(name = "systemAnnouncement")
    @Nullable
    private String systemAnnouncement;

    @XmlElement(name = "gvi")
    @Nullable
    private GviComponentConfiguration gvi;

    /**
     * Without the section nothing is served under /icCube/ai/.
     */
    @XmlElement(name = "aiForwarding")
    @Nullable
    private AIComponentConfiguration aiForwarding;

    /**
     * Stays empty when the users wrapper is absent.
     */
    @XmlElementWrapper(name = "users")
    @XmlElement(name = "user")
    private List<User> users = new ArrayList<>();

    /**
     * Without the section the AI chat is off.
     */
    @XmlElement(name = "aiConfiguration")
    private IcCubeAIConfiguration aiConfiguration = new IcCubeAIConfiguration(false);

    @XmlElementWrapper(name = "schemas")
    @XmlElement(name = "schema")
    private List<String> schemas = new ArrayList<>();

    /**
     * Without the section nothing is served over MCP.
     */
    @XmlElement(name = "mcp")
    @Nullable
    private MCPComponentConfiguration mcp;

    /**
     * Not read from the file: read() sets it to the configuration file's directory, against which
     * schema paths resolve.
     */
    @XmlTransient
    private Path directory;

    public static ServerConfiguration read(Path file) throws OlapConfigurationException {
        ServerConfiguration configuration = unmarshal(ServerConfiguration.class, file);
        // Made absolute first so that getParent is not null for a bare name such as server.xml.
        configuration.directory = file.toAbsolutePath().getParent();
        return configuration;
    }

    /**
     * Reads the configuration or a schema file it names.
     */
    static <T> T unmarshal(Class<T> type, Path file) throws OlapConfigurationException {
        try {
            return type.cast(JAXBContext.newInstance(type).createUnmarshaller().unmarshal(file.toFile()));
        } catch (JAXBException | IllegalArgumentException ex) {
            // a missing or unreadable file comes as an IllegalArgumentException; a JAXBException's cause is its linked exception
            String detail = ex.getMessage() != null ? ex.getMessage() : String.valueOf(ex.getCause());
            throw new OlapConfigurationException(OlapConfigurationErrorCode.XML_ERROR, new Serializable[]{file.toString(), detail});
        }
    }

    public int getPort() {
        return port;
    }

    @Nullable
    public String getSystemAnnouncement() {
        return systemAnnouncement;
    }

    @Nullable
    public GviComponentConfiguration getGviConfiguration() {
        return gvi;
    }

    @Nullable
    public AIComponentConfiguration getAIComponentConfiguration() {
        return aiForwarding;
    }

    /**
     * Returns the list itself, so changes through it change the configuration.
     */
    public List<User> getUsers() {
        return users;
    }

    /**
     * Never null when the section is absent, because the field starts as a disabled configuration.
     */
    public IcCubeAIConfiguration getAIChatbotConfiguration() {
        return aiConfiguration;
    }

    public List<Path> getSchemaFiles() {
        // Each entry is trimmed and resolved against the configuration's directory, and an
        // absolute entry stays as it is. For example, " s.xml " next to /srv/server.xml gives
        // /srv/s.xml.
        return schemas.stream().map(schema -> directory.resolve(schema.trim())).toList();
    }

    @Nullable
    public MCPComponentConfiguration getMCPConfiguration() {
        return mcp;
    }

    /**
     * A user the sign-in stand-in accepts; a user without role signs in but is refused.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class User {

        @XmlAttribute(name = "name", required = true)
        private String name;

        @XmlAttribute(name = "password", required = true)
        private String password;

        @XmlAttribute(name = "role")
        @Nullable
        private String role;

        public String getName() {
            return name;
        }

        public String getPassword() {
            return password;
        }

        @Nullable
        public String getRole() {
            return role;
        }
    }
}
