/*
 * Stand-in for the fax service (a fax server that can't be had here), under the client names the
 * app calls. It keeps its faxes in an outbox folder: the system property fax.outbox, by default
 * fax-outbox under java.io.tmpdir. A sent fax is stored as <id>.txt (its numbers) and
 * <id>_<n>.pdf (its documents). A fax's status is "success" when libphonenumber finds each of its
 * numbers valid, else "failure" with the reason.
 */
package com.phaxio;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.phaxio.exception.PhaxioException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public final class a_2 {

    /** The states a fax can be in, by the names the service gives them. */
    public enum State {
        /**
         * Only two states exist, so a fax is final as soon as it is stored; the Phaxio service
         * also reports faxes as queued or in progress.
         */
        SUCCESS("success"), FAILURE("failure");

        private final String apiName;

        State(String apiName) {
            this.apiName = apiName;
        }

        public String getApiName() {
            return apiName;
        }
    }

    private final long id;
    private final State state;
    private final String reason;

    private a_2(long id, State state, String reason) {
        this.id = id;
        this.state = state;
        this.reason = reason;
    }

    /** Sends the files to the numbers and returns the new fax's id. */
    public static synchronized long a(List<String> numbers, List<File> files) throws PhaxioException {
        StringBuilder stored = new StringBuilder();
        for (String number : numbers) {
            String plain = number.replaceAll("[\\s\\-()]", "");
            if (!plain.matches("\\+\\d{8,15}")) {
                throw new PhaxioException("Phone number is not formatted correctly: " + number);
            }
            stored.append(plain).append('\n');
        }
        for (File file : files) {
            if (!file.isFile()) {
                throw new PhaxioException("File does not exist: " + file);
            }
            if (!isPdf(file)) {
                throw new PhaxioException("File is not a PDF: " + file);
            }
        }
        File outbox = outbox();
        // The id is one more than the highest id found in the outbox, so ids restart at 1 when it
        // is emptied; the Phaxio service assigns ids itself.
        long id = 1;
        String[] names = outbox.list();
        for (String name : names == null ? new String[0] : names) {
            if (name.matches("\\d+\\.txt")) {
                id = Math.max(id, Long.parseLong(name.substring(0, name.length() - 4)) + 1);
            }
        }
        try {
            Files.createDirectories(outbox.toPath());
            for (int n = 0; n < files.size(); n++) {
                Files.copy(files.get(n).toPath(), new File(outbox, id + "_" + n + ".pdf").toPath());
            }
            Files.write(new File(outbox, id + ".txt").toPath(), stored.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new PhaxioException("Could not store the fax: " + e);
        }
        return id;
    }

    /** Returns the fax with this id. */
    public static a_2 a(String id) throws PhaxioException {
        File numbersFile = new File(outbox(), id + ".txt");
        if (!id.matches("\\d+") || !numbersFile.isFile()) {
            throw new PhaxioException("Fax not found: " + id);
        }
        List<String> numbers;
        try {
            numbers = Files.readAllLines(numbersFile.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new PhaxioException("Could not read the fax: " + e);
        }
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        for (String number : numbers) {
            boolean valid;
            try {
                // Parsing with the unknown region ZZ accepts only numbers that start with +, and
                // the outcome is worked out again at each lookup rather than reported by a fax
                // line.
                valid = util.isValidNumber(util.parse(number, "ZZ"));
            } catch (NumberParseException e) {
                valid = false;
            }
            if (!valid) {
                return new a_2(Long.parseLong(id), State.FAILURE, "The number " + number + " is not in service");
            }
        }
        return new a_2(Long.parseLong(id), State.SUCCESS, "");
    }

    /** The fax's id. */
    public long b() {
        return id;
    }

    /** The fax's state. */
    public State c() {
        return state;
    }

    /** Why the fax failed; empty when it did not. */
    public String a() {
        return reason;
    }

    private static File outbox() {
        return new File(System.getProperty("fax.outbox", new File(System.getProperty("java.io.tmpdir"), "fax-outbox").getPath()));
    }

    private static boolean isPdf(File file) throws PhaxioException {
        byte[] head = new byte[4];
        try (InputStream in = new FileInputStream(file)) {
            return in.read(head) == 4 && Arrays.equals(head, "%PDF".getBytes(StandardCharsets.US_ASCII));
        } catch (IOException e) {
            throw new PhaxioException("Could not read " + file + ": " + e);
        }
    }
}
