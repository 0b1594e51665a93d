/*
 * Holds a named domain with a description, an options map, a list of service descriptors and a
 * list of configurations. Equality, hashing and ordering go by name alone, so two domains with the
 * same name match whatever services they hold. The two-argument constructor creates every
 * collection up front. After the no-arg constructor every field stays null: getters then return
 * empty defaults, and the add methods create their list on first use. Lookups pick the entries
 * whose class equals a given class, through ObjectFinder with a ClassEqualityCriterion.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;
import com.elrorio.util.collections.ClassEqualityCriterion;
import com.elrorio.util.collections.ObjectFinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DomainDescriptor implements Comparable {

    /**
     * Both keys are built when the class loads, by passing the literal through toChars and then
     * decode.
     */
    public static final String TRANSPORT_OPTIONS = decode(toChars(""));
    public static final String LOG_OPTIONS = decode(toChars(""));
    private String name;
    private String description;
    /**
     * Raw-typed map; setOptions stores a HashMap copy, so later changes to the caller's map are
     * not seen here.
     */
    private Map options;
    private List serviceDescriptors;
    private List configurations;

    /**
     * The collections are created before the setters run, so an instance built this way never
     * holds a null list; setName and setDescription reject null through Assert.notNull.
     */
    public DomainDescriptor(String name, String description) {
        options = new HashMap();
        serviceDescriptors = new ArrayList();
        configurations = new ArrayList();
        setName(name);
        setDescription(description);
    }

    public DomainDescriptor() {
    }

    public String getName() {
        // Null only after the no-arg constructor; the empty-string fallback keeps callers from
        // receiving null.
        return name != null ? name : "";
    }

    public void setName(String name) {
        Assert.notNull(name);
        this.name = name;
    }

    public String getDescription() {
        return description != null ? description : "";
    }

    public void setDescription(String description) {
        Assert.notNull(description);
        this.description = description;
    }

    public Map getOptions() {
        // When options are set this returns the live map, so callers can change the domain's
        // options through it; otherwise it returns a fresh map that is not stored, so changes to
        // that map are lost.
        return options != null ? options : new HashMap();
    }

    public void setOptions(Map options) {
        Assert.notNull(options);
        this.options = new HashMap(options);
    }

    public ServiceDescriptor[] getServiceDescriptors() {
        // Copies the list into a new array, so changes to the returned array do not reach the
        // list.
        return serviceDescriptors != null ? (ServiceDescriptor[]) serviceDescriptors.toArray(new ServiceDescriptor[serviceDescriptors.size()]) : new ServiceDescriptor[0];
    }

    /**
     * Results are grouped in the order of classes. A class that appears twice in the array has its
     * matches added twice; for example, {A, B, A} lists every A-typed descriptor twice. A null
     * list gives an empty array.
     */
    public ServiceDescriptor[] findServiceDescriptors(Class classes[]) {
        if (serviceDescriptors == null) {
            return new ServiceDescriptor[0];
        }
        List filteredServiceDescriptors = new ArrayList();
        for (int i = 0; i < classes.length; i++) {
            List filtered = new ObjectFinder(new ClassEqualityCriterion(classes[i])).findAll(serviceDescriptors);
            filteredServiceDescriptors.addAll(filtered);
        }

        return (ServiceDescriptor[]) filteredServiceDescriptors.toArray(new ServiceDescriptor[filteredServiceDescriptors.size()]);
    }

    public ServiceDescriptor findServiceDescriptor(Class serviceDescriptorClass) {
        // Uses the same class-equality criterion as findServiceDescriptors, but returns the single
        // object that ObjectFinder.find yields.
        return (ServiceDescriptor) new ObjectFinder(new ClassEqualityCriterion(serviceDescriptorClass)).find(serviceDescriptors);
    }

    public void addServiceDescriptor(ServiceDescriptor serviceDescriptor) {
        Assert.notNull(serviceDescriptor);
        // Created lazily for instances made with the no-arg constructor.
        if (serviceDescriptors == null) {
            serviceDescriptors = new ArrayList();
        }
        serviceDescriptors.add(serviceDescriptor);
    }

    public void removeServiceDescriptor(ServiceDescriptor serviceDescriptor) {
        if (serviceDescriptors != null) {
            // List.remove matches by equals, so only the first equal entry is removed. For
            // file-store descriptors that means the first one with the same directory, even if it
            // is not the same instance.
            serviceDescriptors.remove(serviceDescriptor);
        }
    }

    public void setServiceDescriptors(ServiceDescriptor serviceDescriptors[]) {
        Assert.notNull(serviceDescriptors);
        // Arrays.asList returns a fixed-size view; wrapping it in a new ArrayList lets later add
        // and remove calls work instead of throwing UnsupportedOperationException.
        this.serviceDescriptors = new ArrayList(Arrays.asList(serviceDescriptors));

    }

    public Configuration[] getConfigurations() {
        // Returns a new array, so the caller cannot change the stored list through it.
        return configurations != null ? (Configuration[]) configurations.toArray(new Configuration[configurations.size()]) : new Configuration[0];
    }

    public void addConfiguration(Configuration configuration) {
        Assert.notNull(configuration);
        // Created lazily, as for service descriptors.
        if (configurations == null) {
            configurations = new ArrayList();
        }
        configurations.add(configuration);
    }

    public void removeConfiguration(Configuration configuration) {
        if (configurations != null) {
            configurations.remove(configuration);
        }
    }

    public void setConfigurations(Configuration configurations[]) {
        Assert.notNull(configurations);
        // Wrapped in a new ArrayList so that addConfiguration and removeConfiguration can resize
        // it.
        this.configurations = new ArrayList(Arrays.asList(configurations));

    }

    public Configuration findConfiguration(Class configurationClass) {
        // Returns what ObjectFinder.find yields for the first configuration whose class equals
        // configurationClass.
        return (Configuration) new ObjectFinder(new ClassEqualityCriterion(configurationClass)).find(configurations);
    }

    /**
     * Orders by natural String order of name; a non-DomainDescriptor argument throws
     * ClassCastException, and both names must be set or name.compareTo throws
     * NullPointerException.
     */
    public int compareTo(Object o) {
        DomainDescriptor rhs = (DomainDescriptor) o;
        return name.compareTo(rhs.name);
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        } else {
            DomainDescriptor rhs = (DomainDescriptor) o;
            // Only name is compared, which keeps equals consistent with hashCode and compareTo.
            return name.equals(rhs.name);
        }
    }

    public int hashCode() {
        return name.hashCode();
    }

    private static char[] toChars(String s) {
        // A one-char input is XORed with 22 here, and decode then XORs it again with its
        // position-0 key of 81; longer inputs pass through unchanged.
        char array[] = s.toCharArray();
        if (array.length == 1) {
            array[0] = (char) (array[0] ^ 22);
        }
        return array;
    }

    // XORs each char with a key that repeats every five positions
    private static String decode(char array[]) {
        int i = 0;
        // The key is picked by i % 5; for example, index 7 gives 7 % 5 = 2 and key 48. The array
        // is changed in place, and the result is interned so equal constants share one String
        // instance.
        for (int size = array.length; size > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 81;
                    break;
                case 1:
                    key = 72;
                    break;
                case 2:
                    key = 48;
                    break;
                case 3:
                    key = 25;
                    break;
                default:
                    key = 22;
                    break;
            }
            array[i] = (char) (array[i] ^ key);
        }

        return (new String(array)).intern();
    }
}
