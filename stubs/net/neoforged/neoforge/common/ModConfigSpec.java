// Stand-in for NeoForge 21.1's ModConfigSpec (the loader, not rebuilt): the value types the mod
// uses, loaded from and saved to a TOML file with night-config.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

public final class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private CommentedFileConfig file;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /**
     * Reads the file, puts every missing or invalid value back to its default, and writes the
     * file when anything was put back, so an absent file is written with the defaults.
     */
    public void load(Path path) {
        try {
            Files.createDirectories(path.toAbsolutePath().getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        file = CommentedFileConfig.builder(path, TomlFormat.instance()).preserveInsertionOrder().sync().build();
        file.load();
        boolean corrected = false;
        for (ConfigValue<?> value : values) {
            corrected |= !value.load(file.get(value.path));
            if (value.comment != null) file.setComment(value.path, " " + value.comment);
        }
        if (corrected) save();
    }

    public void save() {
        for (ConfigValue<?> value : values) file.set(value.path, value.raw());
        file.save();
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path, comment, defaultValue));
        }

        public <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> validator) {
            return add(new ConfigValue<>(path, comment, defaultValue, validator));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            return add(new EnumValue<>(path, comment, defaultValue));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(path, comment, defaultValue, min, max));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path, comment, defaultValue, min, max));
        }

        public ModConfigSpec build() {
            ModConfigSpec spec = new ModConfigSpec(List.copyOf(values));
            values.forEach(value -> value.spec = spec);
            return spec;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = null;
            return value;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final String path, comment;
        private final T defaultValue;
        private final Predicate<Object> validator;
        private ModConfigSpec spec;
        private T value;

        ConfigValue(String path, String comment, T defaultValue, Predicate<Object> validator) {
            this.path = path;
            this.comment = comment;
            this.defaultValue = defaultValue;
            this.validator = validator;
        }

        @Override
        public T get() {
            if (spec == null || spec.file == null)
                throw new IllegalStateException("Cannot get config value before config is loaded.");
            return value;
        }

        public void set(T value) {
            this.value = value;
        }

        /** Takes the file's value when it passes the validator, else the default; false if put back. */
        boolean load(Object raw) {
            boolean valid = raw != null && validator.test(raw);
            value = valid ? parse(raw) : defaultValue;
            return valid;
        }

        @SuppressWarnings("unchecked")
        T parse(Object raw) {
            return (T) raw;
        }

        Object raw() {
            return value;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, String comment, boolean defaultValue) {
            super(path, comment, defaultValue, raw -> raw instanceof Boolean);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String path, String comment, int defaultValue, int min, int max) {
            // A number out of range fails this test and is put back to its default here, whereas
            // NeoForge clamps it to the nearer bound.
            super(path, comment, defaultValue, raw -> raw instanceof Integer i && i >= min && i <= max);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, String comment, double defaultValue, double min, double max) {
            super(path, comment, defaultValue, raw -> raw instanceof Double d && d >= min && d <= max);
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        private final Class<T> type;

        EnumValue(String path, String comment, T defaultValue) {
            super(path, comment, defaultValue, raw -> Arrays.stream(defaultValue.getDeclaringClass().getEnumConstants())
                    .anyMatch(constant -> constant.name().equals(raw)));
            type = defaultValue.getDeclaringClass();
        }

        @Override
        T parse(Object raw) {
            return Enum.valueOf(type, (String) raw);
        }

        @Override
        Object raw() {
            return get().name();
        }
    }
}
