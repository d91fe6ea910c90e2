/*
 * Response wrapper that carries one SportTarget beside the inherited status code and message.
 */
package com.ralvomex.zhipao.core.model;

public class SportTargetJson extends JsonBase {
    private SportTarget sportTarget;

    public SportTarget getSportTarget() {
        return sportTarget;
    }

    public void setSportTarget(SportTarget sportTarget) {
        this.sportTarget = sportTarget;
    }

}
