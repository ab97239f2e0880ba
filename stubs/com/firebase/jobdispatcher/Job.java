/*
 * Stand-in for the job dispatcher's job (the real library is not served): the service to start
 * and the job's tag.
 */
package com.firebase.jobdispatcher;

public class Job {

    private final Class<? extends JobService> service;
    private final String tag;

    private Job(Class<? extends JobService> service, String tag) {
        this.service = service;
        this.tag = tag;
    }

    public Class<? extends JobService> getService() {
        return service;
    }

    public String getTag() {
        return tag;
    }

    public static class Builder {

        private Class<? extends JobService> service;
        private String tag;

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * Gatilho do job. O único que existe aqui, {@link Trigger#NOW}, é "agora", que é como todo
         * job roda.
         */
        public Builder setTrigger(Trigger trigger) {
            return this;
        }

        /**
         * Substituir um job de mesma tag: cada agendamento já inicia o serviço de novo.
         */
        public Builder setReplaceCurrent(boolean replaceCurrent) {
            return this;
        }

        public Job build() {
            return new Job(service, tag);
        }

    }

}
