/*
 * Produces sample Notification objects from a fixed table of image URL and text pairs, each
 * stamped with a random time within the last day. One shared instance is created on first use.
 * creteNotificationsMockList builds a list by picking pairs through unique random numbers;
 * nextNotificationMock picks a single random pair.
 */
package com.dalnoria.social.wizzluck.mock;

import com.dalnoria.social.wizzluck.model.Notification;
import com.dalnoria.social.wizzluck.utils.RandomizationUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class NotificationMockProvider {

    private static NotificationMockProvider instance;

    /**
     * Fixed table; list indexes wrap around its length.
     */
    private DataPair[] dataPairs = {
            new DataPair("http://www.imagesfb.com/pictures/pic_1437943278_821.jpg", "Maria sent you a chat request!"),
            new DataPair("https://encrypted-tbn0.gstatic.com/images?q=tbn:ANd9GcSSPsamt8njyUuBoWH4NXfM5-dTvfMntkmfvbKFK5q4ruXlBiYk", "Suzanna is nearby you. Send her chat request message and then you will have a chance to speak with her!"),
            new DataPair("http://o-krasote.com/wp-content/uploads/2015/09/Beautiful-Asian-Girls-Pretty-Faces-Wallpaper-For-Desktop-Smiling-Face-752x490.jpg", "Kate block your profile"),
            new DataPair("https://lh3.ggpht.com/63JP9gxMT0XVsRMcBvXPpiEI94_LJxjAPk8sLY-OtqRVmJIlFht21m8a_WtG5o0gYw=w300", "Welcome to WizzLuck!"),
            new DataPair("https://pbs.twimg.com/media/B_rD0CnWAAA09xn.png", "Soon, on watches!"),
    };

    public static NotificationMockProvider getInstance() {
        if (instance == null) {
            instance = new NotificationMockProvider();
        }
        return instance;
    }

    /**
     * Indexes wrap modulo the table size, so with five pairs and count 7, numbers 5 and 6 pick
     * pairs 0 and 1; texts repeat once count exceeds the table. For count 0 the loop adds nothing.
     */
    public List<Notification> creteNotificationsMockList(int count) {
        List<Integer> randomNumbers = RandomizationUtil.createUniqueNumbers(0, count - 1);
        List<Notification> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            DataPair dataPair = dataPairs[randomNumbers.get(i) % dataPairs.length];
            list.add(
                    new Notification()
                            .setText(dataPair.text)
                            .setImgUrl(dataPair.imgUrl)
                            .setTimestamp(generateOneDayIntervalRandTimestamp())
            );
        }
        return list;
    }

    public Notification nextNotificationMock() {
        // The index is drawn between 0 and length − 1, one pair per call.
        DataPair dataPair = dataPairs[RandomizationUtil.randInt(0, dataPairs.length - 1)];
        return new Notification()
                .setText(dataPair.text)
                .setImgUrl(dataPair.imgUrl)
                .setTimestamp(generateOneDayIntervalRandTimestamp());
    }

    private long generateOneDayIntervalRandTimestamp() {
        // Subtracts a random offset between 0 and one day (86,400,000 ms), so the timestamp falls
        // between now and 24 hours ago.
        return System.currentTimeMillis() - RandomizationUtil.randLong(0, TimeUnit.DAYS.toMillis(1));
    }

    /**
     * Immutable pair of image URL and notification text.
     */
    private class DataPair {
        public final String imgUrl;
        public final String text;

        public DataPair(String imgUrl, String text) {
            this.imgUrl = imgUrl;
            this.text = text;
        }
    }

}
