// Stand-in for the part of Fabric Loader that hosts Mixin: routes Mixin's own log messages to slf4j
// (logger names "mixin", ...), so they appear like the mod's log lines.
package net.fabricmc.loader.impl.launch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;

/**
 * Passes Mixin's log calls for one id to the slf4j logger of the same name, level by level; slf4j
 * has no fatal level, so FATAL goes out as error.
 */
public class Slf4jMixinLogger extends LoggerAdapterAbstract { // host side

    private final Logger logger;

    public Slf4jMixinLogger(String id) {
        super(id);
        this.logger = LoggerFactory.getLogger(id);
    }

    @Override
    public String getType() {
        return "slf4j";
    }

    @Override
    public void catching(Level level, Throwable t) {
        log(level, "Catching " + t, t);
    }

    @Override
    public void log(Level level, String message, Object... params) {
        switch (level) {
            case FATAL, ERROR -> logger.error(message, params);
            case WARN -> logger.warn(message, params);
            case INFO -> logger.info(message, params);
            case DEBUG -> logger.debug(message, params);
            case TRACE -> logger.trace(message, params);
        }
    }

    @Override
    public void log(Level level, String message, Throwable t) {
        switch (level) {
            case FATAL, ERROR -> logger.error(message, t);
            case WARN -> logger.warn(message, t);
            case INFO -> logger.info(message, t);
            case DEBUG -> logger.debug(message, t);
            case TRACE -> logger.trace(message, t);
        }
    }

    @Override
    public <T extends Throwable> T throwing(T t) {
        logger.debug("Throwing " + t, t);
        return t;
    }
}
