// Stand-in for Facebook itself (its people, friendships, the account the Facebook app on this
// device is signed in with, the apps each person uses, and their posts), which cannot be reached
// here. Everything is kept in memory for this process. Facebook (the SDK stand-in) reads and
// writes it; a test or the example sets up people and friendships with the public calls below.
package com.facebook;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class FacebookNetwork {

    static final class Person {
        final String id;
        final String name;
        final String gender;
        final Set<String> friends = new LinkedHashSet<>();
        final Set<String> apps = new LinkedHashSet<>();
        final List<String> posts = new ArrayList<>();

        Person(String id, String name, String gender) {
            this.id = id;
            this.name = name;
            this.gender = gender;
        }
    }

    private static final Map<String, Person> people = new LinkedHashMap<>();
    private static long nextId = 100000000000001L;
    private static String deviceUserId;

    private FacebookNetwork() {
    }

    /**
     * Adds a person and returns the id Facebook gives them.
     */
    public static synchronized String addPerson(String name, String gender) {
        String id = String.valueOf(nextId++);
        people.put(id, new Person(id, name, gender));
        return id;
    }

    public static synchronized void befriend(String id, String otherId) {
        person(id).friends.add(otherId);
        person(otherId).friends.add(id);
    }

    /**
     * The person uses the app with this package (has logged in to it with Facebook).
     */
    public static synchronized void useApp(String id, String packageName) {
        person(id).apps.add(packageName);
    }

    /**
     * The person the Facebook app on this device is signed in with; null signs it out.
     */
    public static synchronized void signInOnDevice(String id) {
        if (id != null) {
            person(id);
        }
        deviceUserId = id;
    }

    /**
     * The texts the person has posted, oldest first.
     */
    public static synchronized List<String> postsOf(String id) {
        return new ArrayList<>(person(id).posts);
    }

    /**
     * Forgets every person, friendship and post.
     */
    public static synchronized void reset() {
        people.clear();
        deviceUserId = null;
    }

    static synchronized Person deviceUser() {
        return deviceUserId == null ? null : people.get(deviceUserId);
    }

    static synchronized Person find(String id) {
        return people.get(id);
    }

    /**
     * The friends of the person who use the app, in the order they became friends.
     */
    static synchronized List<Person> friendsUsing(String id, String packageName) {
        List<Person> result = new ArrayList<>();
        for (String friendId : person(id).friends) {
            Person friend = people.get(friendId);
            if (friend.apps.contains(packageName)) {
                result.add(friend);
            }
        }
        return result;
    }

    static synchronized void post(String id, String text) {
        person(id).posts.add(text);
    }

    private static Person person(String id) {
        Person person = people.get(id);
        if (person == null) {
            throw new IllegalArgumentException("no Facebook user " + id);
        }
        return person;
    }
}
